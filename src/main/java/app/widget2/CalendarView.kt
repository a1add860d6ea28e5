/*
 * Draws one month as a grid of square cells, each width/7 pixels across. A title band sits at the
 * top, then a row of weekday initials, then day numbers that start in the column of the month's
 * first weekday, with today boxed. setCurrentCalendar stores the month to show and formats its
 * title once. onDraw rebuilds the whole layout from the view width on every frame. calculateHeight
 * returns the exact height for the month's week rows, and onMeasure caps the height at nine cells.
 */
package app.widget2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import app.hijri2.LanvomexFormatter
import app.font.FontProvider
import ui.ripple.ThemedView
import java.util.Calendar
import kotlin.math.ceil

class CalendarView(context: Context) : ThemedView(context) {

    companion object {
        const val padding: Int = 4
    }

    private val cellRect = RectF()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * dimColor is replaced in initPaint.
     */
    private var highlightColor = Color.WHITE
    private var dimColor = Color.GRAY
    private val bounds = Rect()
    /**
     * The labels start on Sunday, matching DAY_OF_WEEK - 1, where Calendar.SUNDAY is 1.
     */
    private val weekDayLabels = listOf("S", "M", "T", "W", "T", "F", "S")
    /**
     * currentCalendar supplies the year, the month and the day to highlight. displayCalendar is
     * reset to the first of that month on every draw.
     */
    private var currentCalendar = Calendar.getInstance()
    private var displayCalendar = Calendar.getInstance()
    private var monthTitle = ""

    init {
        init(context, null, 0)
    }

    private fun initPaint(context: Context) {
        paint.color = Color.GREEN
        paint.style = Paint.Style.FILL
        paint.typeface = FontProvider.getInstance().getTypeface(context)
        paint.textAlign = Paint.Align.CENTER
        dimColor = Color.parseColor("#616161")
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        initPaint(context)
    }

    fun calculateHeight(width: Int): Int {
        // Works on a clone so that setting the day to 1 does not move the stored calendar's
        // highlighted day.
        val calendar = currentCalendar.clone() as Calendar
        calendar[Calendar.DAY_OF_MONTH] = 1
        val firstWeekDay = calendar[Calendar.DAY_OF_WEEK] - 1
        // The extra 2 rows hold the title band and the weekday row. For example, a 31-day month
        // starting on Wednesday gives firstWeekDay 3 and ceil(34/7) = 5, so 7 rows; at width 700
        // that is 100*7 = 700.
        val rows = ceil(((firstWeekDay + calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) / 7f).toDouble()) + 2
        return (width / 7 * rows).toInt()
    }

    fun setCurrentCalendar(calendar: Calendar) {
        this.currentCalendar = calendar
        this.monthTitle = LanvomexFormatter.getInstance().formatMonthYear(calendar)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var textX: Float
        var textY: Float
        // The indexed set is Calendar.set(year, month, date), which moves the reused instance to
        // day 1 of the shown month.
        displayCalendar[currentCalendar[Calendar.YEAR], currentCalendar[Calendar.MONTH]] = 1
        val dayOfWeek = displayCalendar[Calendar.DAY_OF_WEEK] - 1
        val daysInMonth = displayCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        val today = currentCalendar[Calendar.DAY_OF_MONTH]
        val cellSize = (width / 7).toFloat()
        val dayTextSize: Float = 0.39f * cellSize

        paint.textSize = dayTextSize
        var dayStarted = false
        var day = 1
        // The 49 cells form 7 rows of 7: row 0 holds the weekday labels and rows 1 to 6 hold up to
        // six weeks of days.
        for (cellCount in 0..48) {
            paint.textSize = dayTextSize
            val col = cellCount % 7
            val row = cellCount / 7
            // Every cell is shifted down one cell height to leave room for the title, and inset by
            // padding on each side. With cellSize 100, column 2 of row 1 gives 204, 204, 296, 296.
            cellRect[col * cellSize + padding, row * cellSize + cellSize + padding, col * cellSize + cellSize - padding] =
                row * cellSize + cellSize + cellSize - padding
            paint.color = Color.WHITE
            if (row == 0) {
                paint.textSize = 0.45f * cellSize
                paint.isFakeBoldText = true
                val weekDayTextColor = if (dark) Color.parseColor("#F5F5F5") else primaryColor
                paint.color = weekDayTextColor
                val weekDay = weekDayLabels[col]
                // The text is centred in the column plus 2 px, with its baseline two thirds of the
                // way down the cell.
                textX = col * cellSize + 2 + cellSize / 2
                textY = row * cellSize + cellSize + cellSize - cellSize / 3
                canvas?.drawText(weekDay, textX, textY, paint)
            } else {
                paint.textSize = dayTextSize
                paint.isFakeBoldText = false
                // Numbering begins at the row-1 cell whose column equals the month's first
                // weekday. It then runs on until daysInMonth, and the cells after that stay empty.
                if (!dayStarted && row == 1 && col == dayOfWeek) dayStarted = true

                if (dayStarted && day <= daysInMonth) {
                    if (day == today) {
                        paint.color = if (dark) Color.WHITE else primaryColor
                        canvas?.drawRoundRect(cellRect, cellSize / 6, cellSize / 6, paint)
                        paint.color = if (dark) primaryColor else Color.WHITE
                        val dayStr = day.toString()
                        textX = col * cellSize + 2 + cellSize / 2
                        textY = row * cellSize + cellSize + cellSize - cellSize / 3
                        canvas?.drawText(dayStr, textX, textY, paint)
                        day++
                    } else {
                        // Only Sunday-column days other than today get a faint rounded backdrop.
                        if (col == 0) {
                            paint.color = Color.parseColor(if (dark) "#429e9e9e" else "#21616161")
                            canvas?.drawRoundRect(cellRect, cellSize / 6, cellSize / 6, paint)
                        }
                        paint.color = if (dark) Color.parseColor("#E0E0E0") else dimColor
                        val dayStr = day.toString()
                        textX = col * cellSize + 2 + cellSize / 2
                        textY = row * cellSize + cellSize + cellSize - cellSize / 3
                        canvas?.drawText(dayStr, textX, textY, paint)
                        day++
                    }
                }
            }
            // The month title is centred horizontally in the top band, with its baseline at
            // cellSize/1.5 + 2.
            paint.color = if (dark) Color.parseColor("#F5F5F5") else primaryDarkColor
            paint.textSize = 0.5f * cellSize
            canvas?.drawText(this.monthTitle, width / 2f, (cellSize / 1.5f + 2), paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        // The height is capped at nine cells; for example, width 700 allows at most 900. Both
        // dimensions are then forced to EXACTLY.
        val maxHeight7Rows = widthSize / 7 * 9
        val cappedHeight = if (heightSize > maxHeight7Rows) {
            maxHeight7Rows
        } else {
            heightSize
        }
        super.onMeasure(
            View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(cappedHeight, View.MeasureSpec.EXACTLY)
        )
    }
}
