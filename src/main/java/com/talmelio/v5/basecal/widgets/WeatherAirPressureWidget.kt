/*
 * Draws an air-pressure card with a background. When currentWeather is set, it adds a title band
 * at the top, a sea-level label band at the bottom, and between them a dashed ruler with a
 * triangle marking the pressure and the value below it. One shared rectangle, baseRectF, is reset
 * for every band, so the order matters. The title leaves its bottom in the rectangle for the
 * middle section. The saved left and right edges rebuild the value band after the indicator has
 * overwritten them.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import app.ui.NumberLocalizer
import app.resources.ResourceIds
import app.weather.model.CurrentWeather
import app.widget2.BaseErrorView
import app.widget2.WidgetDrawer
import geometry.adjust

class WeatherAirPressureWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyle: Int = 0
) : BaseErrorView(context, attrs, defStyle) {
    /**
     * Read on each draw; null leaves only the background card, and a missing pressure leaves the
     * middle section empty.
     */
    var currentWeather: CurrentWeather? = null

    init {
        initAttributes(context, attrs, defStyle)
    }

    private fun initAttributes(context: Context, attrs: AttributeSet, defStyle: Int) {
        val a = context.obtainStyledAttributes(attrs, intArrayOf(
            android.R.attr.layout_height,
            android.R.attr.layout_width
        ))
        a.recycle()
    }

    override fun onDraw(c: Canvas?) {
        super.onDraw(c)
        c?.let { canvas ->
            if (drawErrorState(canvas)) return

            baseRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            basePaint.style = Paint.Style.FILL
            
            // Background card
            basePaint.color = when {
                contentLoading -> Color.argb(bgAlpha, 255, 255, 255)
                else -> 0x15FFFFFF
            }
            WidgetDrawer.drawRoundedBackground(context, canvas, basePaint, baseRectF)

            currentWeather?.let {
                val padding = WidgetDrawer.getDimen(context)
                baseRectF.adjust(1f, padding)
                drawBorder(canvas)

                // Captured after the padding adjustment, so the bottom band ends at the padded
                // edge.
                val bottom = baseRectF.bottom
                
                // Top section for Title
                val titleHeight = baseRectF.height() / 6f
                // Example: a padded height of 240 gives titleHeight 40, a title band of 0–40, a
                // bottom band of 200–240, and a middle of 40–200 with splitHeight 160, whose upper
                // 80 hold the gauge.
                baseRectF.set(baseRectF.left, baseRectF.top, baseRectF.right, baseRectF.top + titleHeight)
                drawBorder(canvas)
                // This text size is reused unchanged for the sea-level label below.
                textPaint.textSize = baseRectF.height() * 0.5f
                canvas.drawText(context.getString(ResourceIds.pressureTitle), baseRectF.centerX(), baseRectF.centerY() + textPaint.textSize / 4f, textPaint)

                // Bottom section for Sea Level Pressure
                val rhldTop = baseRectF.bottom
                val bottomSectionTop = bottom - titleHeight
                val splitHeight = (bottomSectionTop - rhldTop)
                baseRectF.set(baseRectF.left, bottomSectionTop, baseRectF.right, bottom)
                drawBorder(canvas)
                canvas.drawText(context.getString(ResourceIds.seaLevelLabel), baseRectF.centerX(), baseRectF.centerY() + textPaint.textSize / 4f, textPaint)

                val left = baseRectF.left
                val right = baseRectF.right

                // Middle section for Pressure Gauge
                baseRectF.set(baseRectF.left, rhldTop, baseRectF.right, bottomSectionTop)
                drawBorder(canvas)
                
                // The pressure is truncated, not rounded, so 1012.9 becomes 1012.
                it.main?.pressure?.let { pressure ->
                    val p = pressure.toInt()
                    
                    // Gauge in the upper half of the middle section
                    val gaugeTop = baseRectF.top + splitHeight / 2f
                    baseRectF.bottom = gaugeTop
                    drawBorder(canvas)

                    // Dashed ruler
                    basePaint.pathEffect = WidgetDrawer.dashEffect
                    basePaint.color = 0x60FFFFFF
                    // The width is split into ten ticks; the ruler runs from tick one to tick
                    // nine, and the stroke is a quarter tick thick.
                    val tickSpacing = baseRectF.width() / 10f
                    basePaint.strokeWidth = tickSpacing / 4f
                    val markY = baseRectF.centerY()
                    
                    canvas.drawLine(baseRectF.left + tickSpacing, markY, baseRectF.right - tickSpacing, markY, basePaint)

                    // Indicator position along the ruler, 1013 hPa at the middle
                    val offset = (p - 1013f + 150f) / 300f
                    // The offset maps 863–1163 hPa onto 0–1 across the eight middle ticks. 1013
                    // gives 0.5, so indicatorX = left + 5 ticks, the center; 863 gives left + 1
                    // tick and 1163 gives left + 9 ticks. Values outside that range are not
                    // clamped and land past the ruler ends.
                    val indicatorX = baseRectF.left + offset * (tickSpacing * 8f) + tickSpacing
                    
                    // Triangle indicator
                    val indicatorSize = tickSpacing * 0.8f
                    // The indicator box starts at indicatorX, so the apex sits half an indicator
                    // size right of the computed point.
                    baseRectF.left = indicatorX
                    baseRectF.right = indicatorX + indicatorSize
                    baseRectF.top = markY - indicatorSize / 2f
                    baseRectF.bottom = markY + indicatorSize / 2f
                    
                    // Clearing the dash effect makes the triangle fill, and later use of
                    // basePaint, solid.
                    basePaint.pathEffect = null
                    basePaint.color = Color.WHITE
                    basePath.reset()
                    // Apex at the top center and base along the box bottom: an upward-pointing
                    // filled triangle.
                    basePath.moveTo(baseRectF.centerX(), baseRectF.centerY() - indicatorSize/2f)
                    basePath.lineTo(baseRectF.right, baseRectF.bottom)
                    basePath.lineTo(baseRectF.left, baseRectF.bottom)
                    basePath.close()
                    canvas.drawPath(basePath, basePaint)

                    // rhldTop + (gaugeTop - rhldTop) equals gaugeTop, so the value band is the
                    // lower half of the middle section.
                    baseRectF.set(left, rhldTop + (gaugeTop - rhldTop), right, bottomSectionTop)
                    drawBorder(canvas)
                    // For a lower half of 80, the text size is 52.8.
                    textPaint.textSize = baseRectF.height() * 0.66f
                    canvas.drawText(NumberLocalizer.toLocalizedDigits(p, context), baseRectF.centerX(), baseRectF.centerY() + textPaint.textSize / 4f, textPaint)
                }
            }
        }
    }
}
