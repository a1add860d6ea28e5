/*
 * Immutable pair of state and category strings, referenced from HolidayTuple.
 */
package holiday

data class StateCode(
    val state: String,
    val category: String
)
