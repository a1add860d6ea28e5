/*
 * Draws a humidity card. onDraw first gives the inherited drawErrorState a chance to draw instead.
 * Otherwise it paints a rounded background and, once setCurrentWeather has stored a
 * CurrentWeather, splits the bordered area into a title strip, a footer strip and a middle band
 * that shows the localized humidity number. The inherited baseRectF, basePaint and textPaint are
 * reshaped step by step, so each drawing step depends on the rectangle the step before it left
 * behind.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import geometry.adjust
import app.ui.NumberLocalizer
import numbers.normalize
import app.resources.ResourceIds
import app.weather.model.CurrentWeather
import app.widget2.BaseErrorView
import app.widget2.WidgetDrawer

class WeatherHumidityWidget : BaseErrorView {

    private var currentWeather: CurrentWeather? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        readStyledAttributes(context, attrs, defStyle)
    }

    /**
     * Obtains the layout height and width attributes and recycles the TypedArray at once, without
     * reading a value from it.
     */
    private fun readStyledAttributes(context: Context, attributeSet: AttributeSet, defStyle: Int) {
        val attrSet =
            intArrayOf(android.R.attr.layout_height, android.R.attr.layout_width)
        val ta = context.obtainStyledAttributes(attributeSet, attrSet)
        ta.recycle()
    }

    @Suppress("unused")
    fun getCurrentWeather(): CurrentWeather? {
        return currentWeather
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas ?: return

        if (drawErrorState(canvas)) {
            return
        }

        baseRectF.set(0f, 0f, width.toFloat(), height.toFloat())
        basePaint.style = Paint.Style.FILL
        // While contentLoading is set, the fill is white at bgAlpha; otherwise a fixed color
        // literal is used.
        basePaint.color = if (contentLoading)
            Color.argb(bgAlpha, 255, 255, 255)
        else
            0x15FFFFFF
        WidgetDrawer.drawRoundedBackground(context, canvas, basePaint, baseRectF)

        currentWeather?.let { weather ->

            val dimen = WidgetDrawer.getDimen(context)
            baseRectF.adjust(1f, dimen)
            drawBorder(canvas)

            // bottom2 keeps the bottom of the bordered area because baseRectF is overwritten next.
            // h is one sixth of its height: a height of 120 gives h 20, so the title and footer
            // strips are 20px each and the middle band is 80px.
            val bottom2 = baseRectF.bottom
            val h = baseRectF.height() / 6
            baseRectF.set(baseRectF.left, baseRectF.top, baseRectF.right, baseRectF.top + h)
            drawBorder(canvas)
            // Title text is half the strip height, and the footer text reuses this size because it
            // is not reset.
            textPaint.textSize = baseRectF.height() * 0.5f
            canvas.drawText(
                context.getString(ResourceIds.humidityTitle),
                baseRectF.centerX(),
                baseRectF.centerY() + textPaint.textSize / 4,
                textPaint
            )

            // top3 saves the title strip's bottom before the footer overwrites baseRectF, and it
            // later becomes the middle band's top.
            val top3 = baseRectF.bottom
            baseRectF.set(baseRectF.left, bottom2 - h, baseRectF.right, bottom2)
            drawBorder(canvas)
            canvas.drawText(
                context.getString(ResourceIds.humidityFooter),
                baseRectF.centerX(),
                baseRectF.centerY() + textPaint.textSize / 4,
                textPaint
            )
            // middle area between the title and footer strips
            baseRectF.set(baseRectF.left, top3, baseRectF.right, bottom2 - h)
            drawBorder(canvas)

            // A missing main or humidity returns from onDraw after the borders are drawn, so the
            // card shows empty frames.
            val hum = weather.main?.humidity ?: return
            val humidity = NumberLocalizer.toLocalizedDigits(
                hum.toInt().normalize(),
                context
            )

            // The value takes 0.66 of the band height, so an 80px band gives 52.8px text. Adding a
            // quarter of textSize to centerY lowers the baseline so the digits sit roughly
            // centered.
            textPaint.textSize = baseRectF.height() * 0.66f
            canvas.drawText(
                humidity,
                baseRectF.centerX(),
                baseRectF.centerY() + textPaint.textSize / 4,
                textPaint
            )
        }
    }

    /**
     * Only stores the value; onDraw reads it on its next pass.
     */
    fun setCurrentWeather(weather: CurrentWeather?) {
        currentWeather = weather
    }

}
