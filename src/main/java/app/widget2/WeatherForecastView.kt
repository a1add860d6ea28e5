/*
 * Draws one forecast row inside baseRectF, from left to right: a rotated date strip, the short and
 * long day names, a weather icon, and the max and min temperatures. onDraw calls drawErrorState
 * first and draws the row only when that returns false and forecastData is set. Each helper
 * receives the shared baseRectF and may move its edges, so onDraw restores the top and bottom
 * before the next section. The helpers also share textPaint and imagePainter and put back the
 * color, alignment or filter they changed. onMeasure takes the width from the parent and sets the
 * height from a resource.
 */
package app.widget2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import app.hijri2.LanvomexFormatter
import app.resources.ArrayRes
import app.resources.DayNames
import app.resources.IntRes
import app.resources.ResourceIds
import clock.CalendarClock
import app.ui.DensityUtils
import app.ui.NumberLocalizer
import app.weather.model.ForecastData
import app.weather.model.Temp
import geometry.insetBy
import geometry.scaleBy
import java.util.Calendar
import kotlin.math.roundToInt

class WeatherForecastView(context: Context) : BaseErrorView(context) {

    /**
     * Plain property with no setter, so assigning it does not itself trigger a redraw; null draws
     * nothing beyond the superclass.
     */
    var forecastData: ForecastData? = null
    /**
     * When true, onDraw draws a thin translucent line along the top edge.
     */
    var separator: Boolean = false

    /**
     * Draws the date turned 270 degrees so it reads bottom to top in the narrow strip. The text
     * size is 40 percent of the strip width (12 px in a 30 px strip), and the baseline sits
     * textSize/4 below the center to center the glyphs vertically.
     */
    private fun drawDate(canvas: Canvas, rect: RectF, epochSecond: Long) {
        // dt is in epoch seconds, so it is scaled to milliseconds.
        val calendar = CalendarClock.calendarAt(epochSecond * 1000L)
        val dateStr = LanvomexFormatter.getInstance().formatDayMonth(calendar)
        val textSize = rect.width() * 0.4f
        textPaint.textSize = textSize
        textPaint.color = Color.argb(0x61, 0xff, 0xff, 0xff)
        canvas.save()
        canvas.rotate(270.0f, rect.centerX(), rect.centerY())
        canvas.drawText(dateStr, rect.centerX(), rect.centerY() + textSize / 4.0f, textPaint)
        canvas.restore()
        // Restores white because textPaint is shared with the other helpers.
        textPaint.color = Color.WHITE
    }

    /**
     * Draws the first weather entry's icon scaled into the rect; an empty list, a null icon code
     * or a failed load draws nothing.
     */
    private fun drawWeatherIcon(canvas: Canvas, rect: RectF, data: ForecastData) {
        rect.insetBy(1.5f)
        val weather = data.weather
        if (weather.size > 0) {
            val iconCode = weather[0].icon
            if (iconCode != null) {
                val iconSize = rect.height().toInt()
                val drawer = WidgetDrawer
                // Looks up the icon by "w" plus the code, so code 01d asks for w01d, at the rect's
                // height in pixels.
                val bitmap = drawer.loadIcon(context, "w$iconCode", iconSize)
                if (bitmap != null) {
                    srcRect.set(0, 0, bitmap.width, bitmap.height)
                    // dark selects the gray filter and otherwise the white one; alpha 200 leaves
                    // the icon slightly translucent.
                    imagePainter.colorFilter = if (dark) drawer.grayFilter else drawer.whiteFilter
                    imagePainter.alpha = 200
                    dstRect.set(
                        rect.left.toInt(),
                        rect.top.toInt(),
                        rect.right.toInt(),
                        rect.bottom.toInt()
                    )
                    canvas.drawBitmap(bitmap, srcRect, dstRect, imagePainter)
                    // Reset so later bitmap draws with imagePainter are unfiltered and opaque.
                    imagePainter.colorFilter = null
                    imagePainter.alpha = 255
                }
            }
        }
    }

    /**
     * Draws the max line in the top half and the min line in the bottom half, both right-aligned
     * to rect.right. A missing max or min shows as 0, and values are rounded, so 21.5 shows as 22.
     */
    private fun drawTemperatures(canvas: Canvas, rect: RectF, temp: Temp) {
        val maxTemp = (temp.max ?: 0.0f).toDouble().roundToInt()
        val minTemp = (temp.min ?: 0.0f).toDouble().roundToInt()
        val maxStr = NumberLocalizer.toLocalizedDigits(maxTemp, context)
        val minStr = NumberLocalizer.toLocalizedDigits(minTemp, context)
        val degree = context.getString(ResourceIds.degree)
        val maxLabel = context.getString(ResourceIds.maxTemp)
        val minLabel = context.getString(ResourceIds.minTemp)
        val maxLine = "$maxLabel $maxStr$degree"
        val minLine = "$minLabel $minStr$degree"

        val savedBottom = rect.bottom
        rect.bottom = rect.top + rect.height() / 2.0f

        textPaint.textAlign = Paint.Align.RIGHT
        // Sized once from the half-height and reused for the min line.
        val textSize = rect.height() * 0.66f
        textPaint.textSize = textSize
        canvas.drawText(maxLine, rect.right, rect.centerY() + textSize / 4.0f, textPaint)

        // Moves the rect down to the lower half for the min line.
        rect.top = rect.bottom
        rect.bottom = savedBottom

        // The min line uses alpha 0x96 so it sits dimmer than the max line.
        textPaint.color = 0x96ffffff.toInt()
        canvas.drawText(minLine, rect.right, rect.centerY() + textSize / 4.0f, textPaint)

        textPaint.textAlign = Paint.Align.CENTER
        textPaint.color = Color.WHITE
    }

    /**
     * Splits the rect into halves: the short day name goes in the top half at 66 percent of its
     * height, and the DayNames entry goes in the bottom half at 33 percent. Leaves the rect moved
     * to the lower half and textPaint at the smaller size.
     */
    private fun drawDayName(canvas: Canvas, rect: RectF, epochSecond: Long) {
        val halfHeight = rect.height() / 2.0f
        rect.bottom = rect.top + halfHeight
        val calendar = CalendarClock.calendarAt(epochSecond * 1000L)
        val shortDayNames = resources.getStringArray(ArrayRes.dayNameShortOrder)
        // DAY_OF_WEEK runs from 1 for Sunday to 7, so both name arrays are indexed from Sunday at
        // 0 and need seven entries.
        val dayIndex = calendar.get(Calendar.DAY_OF_WEEK) - 1
        val shortName = shortDayNames[dayIndex]
        val textSize = rect.height() * 0.66f
        textPaint.textSize = textSize
        canvas.drawText(shortName, rect.centerX(), rect.centerY() + textSize / 4.0f, textPaint)
        drawBorder(canvas)

        val smallTextSize = rect.height() * 0.33f
        rect.top = rect.bottom
        rect.bottom = rect.top + halfHeight
        val longName = DayNames.names[dayIndex]
        textPaint.textSize = smallTextSize
        canvas.drawText(longName, rect.centerX(), rect.centerY() + smallTextSize / 4.0f, textPaint)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null && !drawErrorState(canvas)) {
            val data = forecastData
            if (data != null) {
                // The full view bounds, shrunk by scaleBy(0.9f), become the area that all sections
                // share.
                baseRectF.set(0.0f, 0.0f, width.toFloat(), height.toFloat())
                baseRectF.scaleBy(0.9f)

                drawBorder(canvas)
                if (separator) {
                    basePaint.color = Color.argb(0x61, 0xff, 0xff, 0xff)
                    basePaint.strokeWidth = 1.0f
                    // basePaint keeps this color and stroke width after the draw.
                    canvas.drawLine(baseRectF.left, 0.0f, baseRectF.right, 0.0f, basePaint)
                }

                val origLeft = baseRectF.left
                val origRight = baseRectF.right
                val origTop = baseRectF.top
                val origBottom = baseRectF.bottom
                val cellHeight = baseRectF.height()
                // A quarter of the row width sets the section sizes. For a 360 px row this is 90,
                // so the date strip spans 0 to 30, the day name 30 to 120, the icon 120 to 210 and
                // the temperatures 210 to 360, measured from the row's left edge.
                val sectionWidth = baseRectF.width() / 4.0f

                baseRectF.right = origLeft + sectionWidth / 3.0f
                drawBorder(canvas)
                val dt = data.dt
                // Without dt only the date strip border is drawn, since the day name, icon and
                // temperatures all sit inside this branch.
                if (dt != null) {
                    val time = dt
                    drawDate(canvas, baseRectF, time)

                    baseRectF.top = origTop
                    baseRectF.bottom = origBottom
                    baseRectF.left = baseRectF.right
                    baseRectF.right = baseRectF.left + sectionWidth
                    drawBorder(canvas)
                    drawDayName(canvas, baseRectF, time)

                    // drawDayName left the rect in its lower half, so the full height is restored
                    // before the icon.
                    baseRectF.top = origTop
                    baseRectF.bottom = origBottom
                    baseRectF.left += sectionWidth
                    baseRectF.right = baseRectF.left + sectionWidth
                    drawBorder(canvas)
                    drawWeatherIcon(canvas, baseRectF, data)

                    // The temperature column starts at the icon rect's right edge, as
                    // drawWeatherIcon left it, and runs to the row's right edge.
                    baseRectF.left = baseRectF.right
                    baseRectF.top = origTop
                    baseRectF.bottom = origBottom

                    baseRectF.top = origTop
                    baseRectF.right = origRight
                    val temp = data.temp
                    if (temp != null) {
                        drawTemperatures(canvas, baseRectF, temp)
                    }
                }
            }
        }
    }

    /**
     * The width follows the parent's spec size, while the height ignores heightMeasureSpec and
     * comes from the IntRes.columns integer converted by DensityUtils.dpToPx.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val columns = context.resources.getInteger(IntRes.columns)
        val height = DensityUtils.dpToPx(resources, columns)
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), height.toInt())
    }
}
