/*
 * Groups grid cell measurements (box and text sizes, column count, paddings) with totalCellHeight
 * kept private.
 */
package app.widget2

data class CellSpecs(
    private val totalCellHeight: Float,
    val boxWidth: Int,
    val boxHeight: Int,
    val textSpaceWidth: Int,
    val textSpaceHeight: Int,
    val textHeight: Int,
    val textTopPad: Int,
    val colCount: Int,
    val cellPad: Int,
    val gridPadLeft: Float,
    val gridPadTop: Float,
    val extraPad: Float
)
