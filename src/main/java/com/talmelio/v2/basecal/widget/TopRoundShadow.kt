/*
 * Draws a panel whose top corners are rounded and softened by a blurred shadow above them. Any
 * display mode other than 27 fills the whole view with one flat color instead. Theme, fill color,
 * corner radius and blur are read once in loadSettings, so a theme change only reaches a recreated
 * view.
 */
package com.talmelio.v2.basecal.widget

import android.content.Context
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.ui.DensityUtils
import app.ui.ThemeColors

class TopRoundShadow(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    companion object {
        private const val CORNER_RADIUS_DP = 16
        private const val SHADOW_ALPHA_DARK = 225
        private const val SHADOW_ALPHA_LIGHT = -937352927
    }

    private val rectBounds = RectF()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var blurFilter: BlurMaskFilter? = null
    private var darkTheme = false
    private var cornerRadius = 0
    private var accentColor = 0
    private var displayMode: Int = 27

    init {
        loadSettings(context)
    }

    fun setDisplayMode(displayMode: Int) {
        this.displayMode = displayMode
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Mode 27 is also the field's default, so a view that never calls setDisplayMode draws the
        // shadow.
        if (displayMode == 27) {
            drawShadow(canvas)
        } else {
            canvas.drawColor(if (darkTheme) accentColor else Color.WHITE)
        }
    }

    private fun drawShadow(canvas: Canvas) {
        paint.style = Paint.Style.FILL

        // Starting the shape one corner radius below the top leaves room inside the view for the
        // blur to spread upward.
        rectBounds.set(0f, cornerRadius.toFloat(), width.toFloat(), height.toFloat())
        paint.color = if (darkTheme) ThemeColors.grayWithAlpha(0, SHADOW_ALPHA_DARK) else SHADOW_ALPHA_LIGHT
        paint.maskFilter = blurFilter
        canvas.drawRoundRect(rectBounds, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)

        // The paint is shared by all passes, so the filter is cleared to keep the following fills
        // sharp.
        paint.maskFilter = null

        paint.color = if (darkTheme) accentColor else Color.WHITE
        // Filling the lower half as a plain rectangle keeps the bottom corners square, so only the
        // top ones look rounded.
        rectBounds.set(0f, (height / 2).toFloat(), width.toFloat(), height.toFloat())
        canvas.drawRect(rectBounds, paint)

        // Redrawing the same round rect without blur covers the inside of the shadow, leaving it
        // visible only around the top edges.
        rectBounds.set(0f, cornerRadius.toFloat(), width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectBounds, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
    }

    private fun loadSettings(context: Context) {
        darkTheme = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03")
        accentColor = ThemeColors.grayOf(27)
        cornerRadius = DensityUtils.dpToPx(resources, CORNER_RADIUS_DP).toInt()
        // For example, 16dp at density 2 gives a 32px radius and a blur radius of about 10.7px.
        blurFilter = BlurMaskFilter(cornerRadius / 3.0f, BlurMaskFilter.Blur.NORMAL)
    }
}
