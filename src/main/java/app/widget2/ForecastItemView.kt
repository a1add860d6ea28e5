/*
 * Draws one hourly forecast tile: the time at the top, the weather icon in the middle, the
 * temperature at the bottom, and an optional separator on the left edge. onDraw first hands off to
 * drawErrorState, then draws nothing until listWeatherInfo is set. The one baseRectF is reset to
 * each section's bounds before it is passed to the matching helper, so the order of these calls
 * matters. onMeasure fixes the tile at 96×124 dp whatever the parent offers.
 */
package app.widget2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import app.resources.ResourceIds
import app.ui.DensityUtils
import app.ui.NumberLocalizer
import app.weather.model.HourlyForecastItem
import app.weather.model.MainWeatherInfo
import clock.CalendarClock
import geometry.insetBy
import geometry.scaleBy
import java.util.Calendar
import kotlin.math.roundToInt

class ForecastItemView(context: Context) : BaseErrorView(context) {

    var listWeatherInfo: HourlyForecastItem? = null
    var separator = false

    private fun drawWeatherIcon(canvas: Canvas, rectF: RectF, listWeatherInfo: HourlyForecastItem) {
        // This changes the caller's rectangle in place before it is used for the icon bounds.
        rectF.insetBy(1.5f)
        if (listWeatherInfo.weather.size > 0) {
            // Only the first weather entry is drawn; an empty list draws no icon.
            val weatherItem = listWeatherInfo.weather[0]

            weatherItem.icon?.let { icon ->
                val bitmap: Bitmap? = WidgetDrawer.loadIcon(context, "w$icon", rectF.height().toInt())
                bitmap?.let {
                    srcRect.set(0, 0, bitmap.width, bitmap.height)
                    imagePainter.colorFilter = if (dark) WidgetDrawer.grayFilter else WidgetDrawer.whiteFilter
                    imagePainter.alpha = 200
                    dstRect.set(rectF.left.toInt(), rectF.top.toInt(), rectF.right.toInt(), rectF.bottom.toInt())
                    canvas.drawBitmap(bitmap, srcRect, dstRect, imagePainter)
                    // The filter and alpha are reset because imagePainter is also used by
                    // drawErrorState.
                    imagePainter.colorFilter = null
                    imagePainter.alpha = 255
                }
            }
        }
    }
    

    private fun drawTemperature(canvas: Canvas, rectF: RectF, temp: MainWeatherInfo?) {
        temp ?: return
        val textSize = rectF.height() * 0.66f
        textPaint.textSize = textSize
        textPaint.color = Color.WHITE
        // A missing temperature shows as 0. The value is rounded to the nearest integer, written
        // in localised digits and followed by the degree string.
        val deg = NumberLocalizer.toLocalizedDigits((temp.temp ?: 0f).toDouble().roundToInt(), context)
        val unit = context.getString(ResourceIds.degree)
        // The baseline sits textSize/4 below centre. For a 30 px band the text size is 19.8, so
        // the baseline is about 5 px below centre.
        canvas.drawText(" $deg$unit", rectF.centerX(), rectF.centerY() + textSize / 4, textPaint)
    }

    private fun drawTime(canvas: Canvas, rectF: RectF, time: Long) {
        // dt is in seconds, so it is multiplied by 1000 for milliseconds. The hour uses 24-hour
        // time with two digits, so 9:05 shows as 09:05.
        val calendar = CalendarClock.calendarAt(time * 1000)
        val hour = NumberLocalizer.formatLocalizedInt(calendar.get(Calendar.HOUR_OF_DAY), "%02d", context)
        val minutes = NumberLocalizer.formatLocalizedInt(calendar.get(Calendar.MINUTE), "%02d", context)
        val text = "$hour:$minutes"

        val textSize = rectF.height() * 0.50f
        textPaint.textSize = textSize
        textPaint.color = Color.WHITE
        canvas.drawText(text, rectF.centerX(), rectF.centerY() + textSize / 4, textPaint)

    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas ?: return
        if (drawErrorState(canvas)) {
            return
        }
        // The property is copied to a local so the rest of the draw uses one non-null value.
        val listWeatherInfo = listWeatherInfo ?: return
        canvas.let { cc ->
            baseRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            baseRectF.scaleBy(0.95f)
            val left = baseRectF.left
            val right = baseRectF.right
            val top = baseRectF.top
            val bottom = baseRectF.bottom
            val height = baseRectF.height()
            // With an inner height of 100, segmentHeight is 20. The icon band is 60 tall, and the
            // time and temperature bands are 30 tall each, overlapping the icon band by 10.
            val segmentHeight = height / 5f

            // Draw separator line if needed
            if (separator) {
                // The separator is translucent white along the left edge, covering the middle 75%
                // of the height.
                basePaint.color = 0x61ffffff
                basePaint.strokeWidth = 1f
                val lineHeightFactor = 0.75f
                cc.drawLine(
                    baseRectF.left,
                    baseRectF.centerY() - baseRectF.height() * lineHeightFactor / 2,
                    baseRectF.left,
                    baseRectF.centerY() + baseRectF.height() * lineHeightFactor / 2,
                    basePaint
                )
            }

            // Weather icon section
            drawBorder(cc)
            baseRectF.set(left, top + segmentHeight, right, bottom - segmentHeight)
            drawBorder(cc)
            drawWeatherIcon(cc, baseRectF, listWeatherInfo)

            // Temperature section
            baseRectF.set(left, bottom - segmentHeight * 1.5f, right, bottom)
            drawTemperature(cc, baseRectF, listWeatherInfo.main)

            // Time section
            baseRectF.set(left, top, right, top + segmentHeight * 1.5f)
            val time = listWeatherInfo.dt
            time?.let { ti -> drawTime(cc, baseRectF, ti) }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = DensityUtils.dpToPx(resources, 96)
        val height = DensityUtils.dpToPx(resources, 124)
        setMeasuredDimension(width.toInt(), height.toInt())
    }
}
