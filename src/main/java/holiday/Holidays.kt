/*
 * Top-level container: HolidayEntry list plus pivot, maxSubItems and panjika integers.
 */
package holiday

data class Holidays (
    val pivot: Int,
    val data: List<HolidayEntry>,
    val maxSubItems: Int,
    val panjika: Int
)
