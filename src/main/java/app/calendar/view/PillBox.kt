/*
 * Immutable value holding four edge floats, cy, cx, row, text and colour.
 */
package app.calendar.view

internal data class PillBox(
    val left: Float, val top: Float, val right: Float, val bottom: Float,
    private val cy: Float, val cx: Float, val row: Int,
    val text: String, val color: Int
)
{
}
