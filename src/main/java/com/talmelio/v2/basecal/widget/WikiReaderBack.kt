/*
 * Fills the whole view with a rounded rectangle whose color depends on the dark-theme setting,
 * which is read once at construction.
 */
package com.talmelio.v2.basecal.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.ui.DensityUtils
import app.ui.ThemeColors

class WikiReaderBack(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private var cornerRadius = 0f
    private var darkTheme = false
    private val rectBounds = RectF()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        loadTheme(context)
    }

    private fun loadTheme(context: Context) {
        // The 4dp radius is converted for the screen density and kept as a float for
        // drawRoundRect.
        cornerRadius = DensityUtils.dpToPx(context.resources, 4)
        darkTheme = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = if (darkTheme) ThemeColors.grayOf(48) else -4941
        // Bounds are reset on every draw, so the shape follows the view's current size.
        rectBounds.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectBounds, cornerRadius, cornerRadius, paint)
    }
}
