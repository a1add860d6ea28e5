/*
 * Immutable value holding five text labels for one holiday date.
 */
package holiday

data class HolidayDateTitles(
    val bar: String,
    val dtPrm: String,
    val dtSec: String,
    val engDisplay: String,
    val engShrt: String,
)
