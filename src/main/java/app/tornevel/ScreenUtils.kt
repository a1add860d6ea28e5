/*
 * Derives grid sizing from the display width split into 152dp columns, and a coarse size category
 * from 1 to 3 from the physical screen diagonal.
 */
package app.tornevel

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import app.ui.DensityUtils
import kotlin.math.pow

object ScreenUtils {
    /**
     * Returns a pixel width, not a count: the screen width is divided into whole 152dp columns,
     * and each column's share loses an 8dp margin. For example, if dpToPx gives 456 and 24, a
     * 1080px screen yields 2 columns of 540px each, and 516 is returned.
     */
    fun getSpanCount(context: Context): Int{
        val screenWidthInPixels = context.resources.displayMetrics.widthPixels
        val columnWidthInPixels = DensityUtils.dpToPx(context.resources, 152) // 152dp
        val rightMarginInPixels = DensityUtils.dpToPx(context.resources, 8) // 8dp

        val columns = (screenWidthInPixels / columnWidthInPixels).toInt()
        val columnSizeWithoutRightMargin = (screenWidthInPixels / columns)
        val columnSize = columnSizeWithoutRightMargin - rightMarginInPixels
        return columnSize.toInt()
    }

    fun getColumnCount(context: Context): Int {
        val screenWidthInPixels = context.resources.displayMetrics.widthPixels
        val columnWidthInPixels = DensityUtils.dpToPx(context.resources, 152) // 152dp
        return (screenWidthInPixels / columnWidthInPixels).toInt()
    }

    fun getScreenSizeCategory(context: Context) : Int {
        val metrics: DisplayMetrics = context.getResources().getDisplayMetrics()
        // Pixels divided by dots per inch gives inches. For example, 1080x1920 at 400 dpi is 2.7
        // by 4.8 inches, about a 5.5 inch diagonal, so the category is 1.
        val widthInch: Double = (metrics.widthPixels / metrics.xdpi).toDouble()
        val heightInch: Double = (metrics.heightPixels / metrics.ydpi).toDouble()
        val diagonalInch = Math.sqrt(
                widthInch.pow(2.0) +
                        heightInch.pow(2.0)
        )
        Log.d("SCREENSIZE", "Screen inches : " + diagonalInch)
        return if(diagonalInch > 9.5){
            3
        } else if (diagonalInch < 9.5 && diagonalInch > 6.8f){
            2
        } else 1
    }
}
