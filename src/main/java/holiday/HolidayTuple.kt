/*
 * Pairs a text string with its StateCode list and a moon flag.
 */
package holiday

data class HolidayTuple(
    val text: String,
    val codes: List<StateCode>,
    val moon: Boolean
)
