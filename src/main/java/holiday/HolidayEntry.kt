/*
 * Groups one date's titles, an eDate string and its HolidayTuple list.
 */
package holiday

data class HolidayEntry(
    val titles: HolidayDateTitles,
    val eDate: String,
    val tuples: List<HolidayTuple>
)
