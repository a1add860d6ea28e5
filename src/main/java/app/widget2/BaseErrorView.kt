/*
 * Draws the error state shared by widget views. When widgetError is set, drawErrorState fills the
 * whole view with a faint white rounded background and centres a tinted error icon. It returns
 * true so that subclasses such as ForecastItemView skip their normal drawing.
 */
package app.widget2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

open class BaseErrorView : LoadingView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {

    }


    /**
     * Returns false without touching the canvas when widgetError is clear. The icon is tinted grey
     * on dark themes and white otherwise, at full alpha.
     */
    fun drawErrorState(canvas: Canvas): Boolean {
        if (widgetError) {
            baseRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            basePaint.style = Paint.Style.FILL
            basePaint.color = 0x15ffffff
            WidgetDrawer.drawRoundedBackground(context, canvas, basePaint, baseRectF)
            imagePainter.colorFilter = if (dark) WidgetDrawer.grayFilter else WidgetDrawer.whiteFilter
            imagePainter.alpha = 255
            WidgetDrawer.drawErrorIcon(context, canvas, imagePainter, error)
            return true
        }
        return false
    }
}
