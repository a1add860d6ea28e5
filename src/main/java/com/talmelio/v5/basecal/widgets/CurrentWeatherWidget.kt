/*
 * Draws a current-weather card onto a canvas. It paints a background, then, when weatherData
 * carries current conditions, a faint weather icon, a large temperature, and the condition text
 * with a city name. It adds a min/max line from the first daily forecast. onDraw owns the layout
 * and hands each helper a rectangle; the helpers only paint into it. baseRectF, basePaint and
 * imagePainter are inherited and shared by every step, so each section sets the rectangle afresh
 * and the icon helper restores the paint state it changes. Setting the public fields does not
 * itself trigger a redraw.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import app.ui.NumberLocalizer
import app.resources.ResourceIds
import app.weather.TalmelioWeather
import app.weather.model.CurrentWeather
import app.weather.model.Temp
import app.widget2.BaseErrorView
import app.widget2.WidgetDrawer
import geometry.insetBy
import geometry.scaleBy
import kotlin.math.roundToInt

class CurrentWeatherWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyle: Int = 0) :
    BaseErrorView(context, attrs, defStyle) {

    /**
     * Read on every draw; when null, only the background card is drawn.
     */
    var weatherData: TalmelioWeather? = null
    /**
     * When non-null it replaces the city name from the data, even if it is empty.
     */
    var overrideCityName: String? = null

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

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        
        // A null canvas draws nothing. When drawErrorState reports that it painted an error state,
        // the return leaves onDraw entirely, so no card is drawn over it.
        canvas?.let { c ->
            if (drawErrorState(c)) return
            
            baseRectF.set(0f, 0f, width.toFloat(), height.toFloat())
            basePaint.style = Paint.Style.FILL

            // Background card
            basePaint.color = when {
                // While loading, the fill is white with the inherited bgAlpha; otherwise it is a
                // fixed translucent color.
                contentLoading -> Color.argb(bgAlpha, 255, 255, 255)
                else -> 0x15FFFFFF
            }
            WidgetDrawer.drawRoundedBackground(context, c, basePaint, baseRectF)

            // Inner padding
            val padding = WidgetDrawer.getDimen(context) * 1f
            // All later coordinates come from this padded rectangle. baseRectF is reused below, so
            // its edges are saved first.
            baseRectF.inset(padding, padding)
            
            val left = baseRectF.left
            val top = baseRectF.top
            val right = baseRectF.right
            val bottom = baseRectF.bottom
            val height = baseRectF.height()

            // Golden-ratio split: an upper area and a lower area of three rows
            val midHeight = height / 1.618f
            // Worked example: a padded height of 200 gives midHeight ≈ 123.6, splitBottomY ≈ 76.4,
            // rowHeight ≈ 41.2 and leftWidth 100. splitBottomY is measured from zero, not from the
            // padded top; below it, the first row holds the daily line and the second the
            // condition text.
            val splitBottomY = height - midHeight
            val rowHeight = midHeight / 3f
            val leftWidth = height * 0.5f

            val currentWD = weatherData?.currentWeather
            val dailyWD = weatherData?.daysForecast

            currentWD?.let { w ->
                // Left panel: weather icon
                baseRectF.set(left, top, right, bottom)
                val verticalCenter = baseRectF.centerY()
                drawBorder(c)

                baseRectF.set(left, top, left + leftWidth, splitBottomY)
                baseRectF.scaleBy(1.5f)
                drawBorder(c)
                baseRectF.insetBy(3.0f)
                // The icon is drawn before the temperature, so the temperature text paints over
                // it.
                drawWeatherIcon(c, baseRectF, w)

                // Temperature
                baseRectF.set(left, top, right, splitBottomY)
                drawBorder(c)

                baseRectF.set(left, top, left + leftWidth, splitBottomY)

                baseRectF.set(left, top, right, splitBottomY)
                baseRectF.scaleBy(1.5f)
                drawTemperature(c, baseRectF, w)

                drawBorder(c)

                // Condition text and city name
                baseRectF.set(left, splitBottomY + rowHeight, right, splitBottomY + 2 * rowHeight)
                drawBorder(c)
                // Extra gap between the last condition line and the city name; a rowHeight of 40
                // gives 16.
                val noPaddingDiff = rowHeight / 2.5f

                drawConditionText(c, baseRectF, w, noPaddingDiff)
            }

            // Independent of current conditions: the daily line is drawn whenever a forecast
            // exists, even when currentWeather is null.
            dailyWD?.let { d ->
                baseRectF.set(left, splitBottomY, right, splitBottomY + rowHeight)
                drawBorder(c)
                // Only the first day's temperatures are shown; an empty list or a missing temp
                // leaves the row blank.
                if (d.daysWeather.isNotEmpty()) {
                    val dayTemp = d.daysWeather[0].temp
                    dayTemp?.let {
                        drawDailyTemps(c, baseRectF, it)
                    }
                }
            }
        }
    }

    private fun drawWeatherIcon(canvas: Canvas, rect: RectF, weather: CurrentWeather) {
        if (weather.weather.isEmpty()) return

        val iconCode = weather.weather[0].icon
        iconCode?.let { code ->
            val height = if (rect.height() > 0) rect.height().toInt() else 48
            
            // Icons are looked up by "w" plus the icon code, loaded at the rectangle's height or
            // 48 when the rectangle is empty; a null result draws nothing, and the bitmap is
            // stretched into rect.
            WidgetDrawer.loadIcon(context, "w$code", height)?.let { icon ->
                srcRect.set(0, 0, icon.width, icon.height)
                imagePainter.colorFilter = if (dark) WidgetDrawer.grayFilter else WidgetDrawer.whiteFilter
                // An alpha of 10 or 20 out of 255, chosen by the inherited dark flag, leaves the
                // icon as a faint backdrop.
                imagePainter.alpha = if(dark) 10 else 20
                dstRect.set(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
                canvas.drawBitmap(icon, srcRect, dstRect, imagePainter)
                // imagePainter is shared, so the filter and full alpha are restored for later
                // drawing.
                imagePainter.colorFilter = null
                imagePainter.alpha = 255
            }
        }
    }

    private fun drawTemperature(canvas: Canvas, rect: RectF, weather: CurrentWeather) {
        // Missing main data or temperature shows as 0. The value is rounded, so 21.6 becomes 22,
        // then it is written in localized digits with the degree string.
        val temp = weather.main?.temp ?: 0f
        val tempText = " ${NumberLocalizer.toLocalizedDigits(temp.toDouble().roundToInt(), context)}${context.getString(ResourceIds.degree)}"
        
        basePaint.color = Color.WHITE
        // Text size is 80% of the rectangle's height. The baseline is pushed down a quarter of
        // that size so the text sits roughly centered.
        basePaint.textSize = rect.height() * 0.8f
        canvas.drawText(tempText, rect.centerX(), rect.centerY() + basePaint.textSize / 4f, basePaint)
    }

    private fun drawConditionText(canvas: Canvas, rect: RectF, weather: CurrentWeather, offsets: Float) {
        if (weather.weather.isEmpty()) return

        val conditionId = weather.weather[0].id
        val conditionKey = "cond_$conditionId"
        // getIdentifier returns 0 for an unknown condition id. getString then throws inside the
        // try, so neither the condition nor the city is drawn.
        val resId = resources.getIdentifier(conditionKey, "string", context.packageName)
        
        try {
            val condition = context.getString(resId)

            basePaint.color = Color.WHITE
            val conditionSize = rect.height() * 0.33f
            basePaint.textSize = conditionSize
            // Lines wrap at 75% of the rectangle width and stack downward at 1.25 × text size; a
            // 40-pixel rectangle gives size 13.2 and a step of 16.5.
            val conditionLines = wrapText(condition, basePaint, rect.width() * 0.75f)
            val y = (rect.centerY() + basePaint.textSize / 4f)
            var cl = 0f
            conditionLines.forEach { line ->
                canvas.drawText(line, rect.centerX(), y + cl * (basePaint.textSize * 1.25f), basePaint)
                cl += 1f
            }

            basePaint.color = 0xFFE0E0E0.toInt()
            // The city is drawn at three quarters of the condition size, below the last condition
            // line plus the offsets gap.
            basePaint.textSize *= 0.75f
            // A null or empty name falls back to the literal placeholder; overrideCityName still
            // takes precedence.
            val city = weather.cityName.takeIf { !it.isNullOrEmpty() } ?: "~unknown"
            val cityOverride = overrideCityName ?: city
            canvas.drawText(cityOverride, rect.centerX(), y + cl * (conditionSize * 1.25f) + offsets, basePaint)
        } catch (e: Exception) {
            // Resource not found
        }
    }

    private fun drawDailyTemps(canvas: Canvas, rect: RectF, temp: Temp) {
        basePaint.textSize = rect.height() * (0.4f)
        basePaint.color = Color.WHITE
        val maxTemp = (temp.max ?: 0f).toDouble().roundToInt()
        val minTemp = (temp.min ?: 0f).toDouble().roundToInt()
        val maxVal = NumberLocalizer.toLocalizedDigits(maxTemp, context)
        val minVal = NumberLocalizer.toLocalizedDigits(minTemp, context)
        val degree = context.getString(ResourceIds.degree)
        // Reads min label, down arrow, minimum, then max label, up arrow, maximum. For example,
        // 11.5 and 24.4 become 12 and 24 in localized digits, and missing values show as 0.
        val formatted = "${context.getString(ResourceIds.minLabel)}⇣ $minVal$degree  ${context.getString(ResourceIds.maxLabel)}⇡ $maxVal$degree"
        canvas.drawText(formatted, rect.centerX(), rect.centerY() + basePaint.textSize / 4f, basePaint)
    }
}
