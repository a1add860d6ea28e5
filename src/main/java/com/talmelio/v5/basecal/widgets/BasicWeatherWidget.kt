/*
 * Paints a weather widget's rounded translucent background unless the inherited error state is
 * drawn instead. onDraw first calls drawErrorState and stops if it returns true. Otherwise it
 * fills the whole view through WidgetDrawer, using white at bgAlpha while contentLoading is set.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import app.widget2.BaseErrorView
import app.widget2.WidgetDrawer

/**
 * Weather widget background: unless the error state is drawn, fills the view with a rounded
 * translucent background, using the loading alpha while content is loading.
 */
class BasicWeatherWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyle: Int =
        0,
) : BaseErrorView(context, attrs, defStyle) {

    init {
        readAttributes(context, attrs, defStyle)
    }

    private fun readAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
    ) {
        val typedArray = context.obtainStyledAttributes(
            attrs, intArrayOf(
                android.R.attr.layout_height,
                android.R.attr.layout_width
            )
        )
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            if (drawErrorState(canvas)) return
            baseRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            basePaint.style = Paint.Style.FILL
            // While loading, the fill is white at bgAlpha; once loaded, it is white at the fixed
            // alpha 0x15.
            basePaint.color =
                if (contentLoading) Color.argb(bgAlpha, 255, 255, 255) else 0x15FFFFFF
            WidgetDrawer.drawRoundedBackground(context, canvas, basePaint, baseRectF)
            // Leaves baseRectF as the top eighth of the view, for example 40 px of a 320 px tall
            // widget.
            val headerHeight = baseRectF.height() / 8
            baseRectF.set(
                baseRectF.left, baseRectF.top, baseRectF.right,
                baseRectF.top + headerHeight
            )
        }
    }
}
