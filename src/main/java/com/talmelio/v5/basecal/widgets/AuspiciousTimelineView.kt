/*
 * Draws an hour-by-hour vertical timeline of TornevelTime segments placed relative to sunrise.
 * setSegments stores the list and calls measureContent. measureContent turns each segment's
 * day-fraction offsets into clock hours. It fills hourSegmentMap with the hour each segment starts
 * in, fills visibleHours with every hour any segment touches, and sets the view height from those
 * counts; onMeasure repeats this work. onDraw walks segmentCount hours from the hour before
 * sunrise and uses the same day-and-hour keys to expand rows and place each segment's box, badge
 * and time range. sunrise, sunset and nextRise must all be non-null before anything is measured or
 * drawn.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import app.tornevel.TornevelCalculator
import app.tornevel.TornevelTime
import resources.R
import app.ui.DensityUtils
import app.widget2.LoadingView
import java.util.Calendar
import java.util.Locale

/**
 * Timeline of hourly rows starting one hour before sunrise. Hours covered by a segment are drawn
 * at full row height with the segment's title and time range; the other hours are collapsed.
 */
class AuspiciousTimelineView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int = 0,
    ) : LoadingView(context, attrs, defStyle) {

    // Height in dp of an hour row that visibleHours contains; onDraw maps exactly one hour of
    // segment time onto this height.
    var rowHeightDp = 72

    // Height in dp of an hour row that no segment touches.
    var collapsedRowHeightDp = 24

    private val textSizeDp = 12

    private val marginDp = 16

    private val segmentColor = 0x21FFFFFF

    private val dimTextColor = 0x61FFFFFF

    // The literal is above Int range, so Kotlin types it as Long; it needs toInt() before it is
    // given to a Paint.
    private val highlightColor = 0x96FFFFFF

    private var accentColor: Int = Color.WHITE

    // Outline pattern of 5 px drawn then 5 px skipped, used for segment boxes.
    val dashPath = DashPathEffect(floatArrayOf(5f, 5f), 0f)

    // Number of hour rows onDraw draws and measureContent counts into the height.
    var segmentCount = 28

    private var segments: List<TornevelTime> = emptyList()

    // Keys are the day of month followed by the hour of day (0-23). Because this is a set, an hour
    // touched by several segments is counted once.
    var visibleHours: MutableSet<String> = LinkedHashSet()

    // Uses the same key format as visibleHours, but only for the hour a segment starts in; a later
    // segment starting in the same hour replaces the earlier one.
    var hourSegmentMap: MutableMap<String, TornevelTime> = LinkedHashMap()

    var sunrise: Calendar? = null

    var sunset: Calendar? = null

    var nextRise: Calendar? = null

    var expanded: Boolean = false

    init {
        readAttributes(context, attrs, defStyle)
    }

    // Draws text in a filled accent-coloured rounded box against the left or right edge, inset by
    // margin and centred on y, keeping the caller's text colour. The box is 1.25 times the text
    // width and textSize / 1.5 above and below y, with corners a quarter of its height: 40 px text
    // at size 30 gives a 50 x 40 box with radius 10.
    private fun drawPill(
        canvas: Canvas,
        text: String,
        isLeft: Boolean,
        y: Float,
        textSize: Float,
        margin: Float,
    ) {
        textPaint.getTextBounds(text, 0, text.length, tempRect)
        textPaint.textAlign = Paint.Align.CENTER
        if (isLeft) {
            baseRectF.set(
                0f + margin,
                y - textSize / 1.5f,
                tempRect.width() * 1.25f + margin,
                y + textSize / 1.5f,
            )
        } else {
            baseRectF.set(
                width - tempRect.width() * 1.25f - margin,
                y - textSize / 1.5f,
                width - margin,
                y + textSize / 1.5f,
            )
        }
        basePaint.color = accentColor
        basePaint.style = Paint.Style.FILL
        canvas.drawRoundRect(
            baseRectF,
            baseRectF.height() / 4,
            baseRectF.height() / 4,
            basePaint,
        )
        // Puts the baseline a quarter of textSize below the box centre so the glyphs sit roughly
        // centred.
        canvas.drawText(text, baseRectF.centerX(), baseRectF.centerY() + textSize / 4, textPaint)
    }

    // Right-aligns white text at width - margin, line by line as wrapText returns it for
    // two-thirds of the view width. The first baseline is at y + margin, and each later line is
    // one textSize lower.
    private fun drawWrappedText(
        canvas: Canvas,
        text: String,
        y: Float,
        margin: Float,
    ) {
        textPaint.color = Color.WHITE
        textPaint.textAlign = Paint.Align.RIGHT

        val maxTextWidth = width * 0.66f

        val wrappedLines = wrapText(text, textPaint, maxTextWidth)

        var i = 0
        for (line in wrappedLines) {
            canvas.drawText(line, width - margin, i * textPaint.textSize + y + margin, textPaint)
            i++
        }
    }

    // Lays out like drawPill but taller (textSize / 1.25 each side of y) and inverted: a white box
    // with accent-coloured text, so textPaint keeps the accent colour afterwards.
    private fun drawBadge(
        canvas: Canvas,
        text: String,
        isLeft: Boolean,
        y: Float,
        textSize: Float,
        margin: Float,
    ) {
        textPaint.color = accentColor
        textPaint.getTextBounds(text, 0, text.length, tempRect)
        textPaint.textAlign = Paint.Align.CENTER
        if (isLeft) {
            baseRectF.set(
                0f + margin,
                y - textSize / 1.25f,
                tempRect.width() * 1.25f + margin,
                y + textSize / 1.25f,
            )
        } else {
            baseRectF.set(
                width - tempRect.width() * 1.25f - margin,
                y - textSize / 1.25f,
                width - margin,
                y + textSize / 1.25f,
            )
        }
        basePaint.color = Color.WHITE
        basePaint.style = Paint.Style.FILL
        canvas.drawRoundRect(
            baseRectF,
            baseRectF.height() / 4,
            baseRectF.height() / 4,
            basePaint,
        )
        canvas.drawText(text, baseRectF.centerX(), baseRectF.centerY() + textSize / 4, textPaint)
    }

    // Only the accent colour is read, defaulting to white; with null attrs accentColor keeps its
    // white initial value.
    private fun readAttributes(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
    ) {
        if (attrs != null) {
            val ta =
                context.obtainStyledAttributes(
                    attrs,
                    R.styleable.AuspiciousTimelineView,
                    defStyle,
                    0,
                )
            accentColor = ta.getColor(R.styleable.AuspiciousTimelineView_accentColor, Color.WHITE)
        }
    }

    // Rebuilds visibleHours and hourSegmentMap, then sets the measured size. If segments is empty
    // or any Calendar is null, both collections keep their old contents and the incoming height
    // value passes through unchanged.
    private fun measureContent(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        var suggestedHeight = heightMeasureSpec
        // If we have legitimate timing data then adjust the dimensions accordingly
        if (segments.isEmpty().not()) {
            val sunrise = this.sunrise
            val sunset = this.sunset
            val nextRise = this.nextRise
            if (sunrise != null && sunset != null && nextRise != null) {
                // Collect the hours each segment covers; those rows are drawn at full height
                visibleHours.clear()
                hourSegmentMap.clear()
                for (segment in segments) {
                    // The Calendars are cloned so that add() moves copies and the shared sunrise
                    // stays as it is.
                    val start = sunrise.clone() as Calendar
                    val end = sunrise.clone() as Calendar
                    // startFrom, start and end are fractions of a day: startFrom 0 and start 0.1
                    // add 8640 s, so a 06:30 sunrise gives an 08:54 start.
                    start.add(
                        Calendar.SECOND,
                        (
                            (
                                segment.startFrom * 86400.0 + segment
                                    .start * 86400.0
                            ).toInt()
                        ),
                    )
                    end.add(
                        Calendar.SECOND,
                        (
                            (
                                segment.startFrom * 86400.0 + segment.end * 86400.0
                            ).toInt()
                        ),
                    )
                    // Shifting hours into 24..47 unrolls ranges that cross midnight: start 23 and
                    // end 1 become 47 and 25, and 25 is then lifted to 49.
                    var startHour = start.get(Calendar.HOUR_OF_DAY) + 24
                    var endHour = end.get(Calendar.HOUR_OF_DAY) + 24
                    if (endHour < startHour) {
                        endHour = endHour + 24
                    }
                    hourSegmentMap.put(
                        "${start.get(Calendar.DAY_OF_MONTH)}${startHour % 24}",
                        segment,
                    )
                    // The do-while adds each hour from startHour to endHour inclusive, because the
                    // check compares the value before the increment.
                    if (startHour <= endHour) {
                        do {
                            // Unrolled hours of 48 and above fall after midnight and take the end
                            // day. For 47..49 this gives day d hour 23, then day d+1 hours 0 and
                            // 1; for 08:54 to 10:06 (32..34), all three keys use the start day.
                            val day =
                                if (startHour - 24 >= 24) {
                                    end.get(Calendar.DAY_OF_MONTH)
                                } else {
                                    start.get(Calendar.DAY_OF_MONTH)
                                }
                            visibleHours.add("$day${startHour % 24}")
                        } while (startHour++ != endHour)
                    }
                }
                val rowHeight = DensityUtils.dpToPx(resources, rowHeightDp)
                val collapsedRowHeight = DensityUtils.dpToPx(resources, collapsedRowHeightDp)
                val margin = DensityUtils.dpToPx(resources, 8)
                // Adds the expanded rows, the collapsed rows and 8 dp of margin top and bottom.
                // With the defaults and 3 visible hours: 3 x 72 + 25 x 24 + 16 = 832 dp, converted
                // to pixels.
                suggestedHeight =
                    (
                        rowHeight * visibleHours.count() + margin * 2 +
                            (segmentCount - visibleHours.count()) * collapsedRowHeight
                    )
                        .toInt()
            }
        }
        setMeasuredDimension(widthMeasureSpec, suggestedHeight)
    }

    // If the Calendars are still null here, the rows are only built on a later measure pass after
    // they are set.
    fun setSegments(newSegments: List<TornevelTime>) {
        this.segments = newSegments
        // Recompute the rows for the new segments, then lay the view out again at its new height
        measureContent(width, height)
        requestLayout()
        postInvalidate()
    }

    // For each of segmentCount hours, draws the box of the segment starting in that hour, then the
    // separator line and time pill over it, then the badge and range text. A white rounded bar
    // down the left edge is drawn last.
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas != null) {
            val sunrise = this.sunrise
            val sunset = this.sunset
            val nextRise = this.nextRise
            if (sunrise != null && sunset != null && nextRise != null) {
                // Floors to the whole hour before sunrise: a 06:30 sunrise starts the timeline at
                // 05:00, which gives dayRise 5400 s.
                val temp = sunrise.clone() as Calendar
                temp.add(Calendar.HOUR_OF_DAY, -1)
                temp.set(Calendar.MINUTE, 0)
                temp.set(Calendar.SECOND, 0)
                val startCal = temp.clone() as Calendar
                val dayRise = (sunrise.timeInMillis - startCal.timeInMillis) / 1000
                val dayRiseNext = (nextRise.timeInMillis - startCal.timeInMillis) / 1000
                val dayRiseNext2 = (sunset.timeInMillis - startCal.timeInMillis) / 1000
                val rowHeight = DensityUtils.dpToPx(resources, rowHeightDp)
                val collapsedRowHeight = DensityUtils.dpToPx(resources, collapsedRowHeightDp)
                // One full row per hour: a 72 dp row at density 2 (144 px) gives 2.4 px per
                // minute.
                val pxPerSecond: Float = rowHeight / 3600F
                val margin = DensityUtils.dpToPx(resources, marginDp)
                basePaint.color = segmentColor
                val textSize = DensityUtils.dpToPx(resources, textSizeDp)
                textPaint.textSize = textSize.toFloat()
                basePaint.color = highlightColor.toInt()
                basePaint.style = Paint.Style.FILL
                val riseSeconds = ((sunrise.timeInMillis - startCal.timeInMillis) / 1000)
                textPaint.color = accentColor
                var currentY = margin * 2
                for (i in 1..segmentCount) {
                    // Built the same way as in measureContent (day of month, then hour 0-23) so
                    // the lookups match.
                    val key = "${temp.get(Calendar.DAY_OF_MONTH)}${temp.get(Calendar.HOUR_OF_DAY)}"
                    // Converts to a 12-hour label where hour 0 shows as 12: 00:00 reads 12:00AM
                    // and 17:00 reads 05:00PM.
                    val hour = if (temp.get(Calendar.HOUR) == 0) 12 else temp.get(Calendar.HOUR)
                    val dayCycleText = if (temp.get(Calendar.AM_PM) == 0) "AM" else "PM"
                    val paddedHour = String.format(Locale.ENGLISH, "%02d", hour)
                    val timeText = "$paddedHour:00$dayCycleText"
                    val isEntertained = visibleHours.contains(key)
                    // Draw segments first
                    val segment = hourSegmentMap.get(key)
                    if (segment != null) {
                        val diff = segment.end - segment.start
                        // Seconds from the timeline start to the segment start: 5400 + 0.1 x 86400
                        // = 14040 s in the running example.
                        val start =
                            dayRise + (segment.startFrom + segment.start) * 86400.0
                        val startFrom = segment.startFrom
                        val endFrom = segment.end
                        // 14040 % 3600 = 3240 s puts the box 0.9 of the way down this row. Every
                        // covered hour is expanded, so a 0.05-day segment (4320 s) spans 1.2 full
                        // rows below it.
                        val segmentStartY = start % 3600 * pxPerSecond
                        val segmentEndY = segmentStartY + diff * 86400.0 * pxPerSecond
                        baseRectF.set(
                            margin / 2f,
                            (segmentStartY + currentY).toFloat(),
                            width.toFloat(),
                            (segmentEndY + currentY).toFloat(),
                        )
                        basePaint.color = 0x21FFFFFF
                        basePaint.style = Paint.Style.FILL
                        canvas.drawRect(baseRectF, basePaint)

                        basePaint.color = 0x96FFFFFF.toInt()
                        // The dashed outline goes over the translucent fill; pathEffect is cleared
                        // afterwards so the separator lines stay solid.
                        basePaint.pathEffect = dashPath
                        basePaint.strokeWidth = 3f
                        basePaint.style = Paint.Style.STROKE

                        canvas.drawRect(baseRectF, basePaint)

                        basePaint.pathEffect = null
                        basePaint.strokeWidth = 2f
                    }
                    basePaint.color = segmentColor
                    // Hours in visibleHours get white labels and all other hours get dimmed ones;
                    // drawPill draws with this colour.
                    textPaint.color = if (isEntertained) Color.WHITE else dimTextColor
                    basePaint.strokeWidth = 2f
                    canvas.drawLine(margin / 3f, currentY.toFloat(), width.toFloat(), currentY.toFloat(), basePaint)

                    drawPill(
                        canvas,
                        timeText,
                        true,
                        currentY.toFloat(),
                        textSize.toFloat(),
                        margin.toFloat(),
                    )

                    // Draw badge and text
                    if (segment != null) {
                        val diff = segment.end - segment.start
                        val start =
                            dayRise + (segment.startFrom + segment.start) * 86400.0f
                        val startFrom = segment.startFrom
                        val endFrom = segment.end
                        // Uses the same y as the top of the segment box, so the badge is centred
                        // on the segment's start edge at the right.
                        val badgeY = (start % 3600).times(pxPerSecond) + currentY
                        val badgeText = context.getString(segment.titleRes)

                        drawBadge(canvas, badgeText, false, badgeY.toFloat(), textSize.toFloat(), margin / 4f)

                        val rangeText = TornevelCalculator.formatTimeRange(context, sunrise, segment)
                        // The range text starts three text sizes below the badge centre, plus the
                        // margin that drawWrappedText adds.
                        drawWrappedText(canvas, rangeText, (badgeY + textSize * 3).toFloat(), margin / 2f)
                    }

                    // Calendar.add rolls the day over, so keys after midnight carry the next day
                    // of month.
                    temp.add(Calendar.HOUR_OF_DAY, 1)

                    // Advances by the same row heights that measureContent counted.
                    currentY += if (isEntertained) rowHeight else collapsedRowHeight
                }

                val edge = startCal.get(Calendar.HOUR_OF_DAY)

                basePaint.color = Color.WHITE

                // The bar runs from one margin down to the total row height plus a margin, and is
                // half a margin wide.
                baseRectF.set(0f, margin.toFloat(), margin / 2f, (rowHeight * visibleHours.count() + (segmentCount - visibleHours.count()) * collapsedRowHeight + margin).toFloat())
                canvas.drawRoundRect(
                    baseRectF,
                    margin / 4f,
                    margin / 4f,
                    basePaint,
                )
            }
        }
    }

    // Lets the superclass measure first, then replaces the measured size through measureContent.
    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        measureContent(widthMeasureSpec, heightMeasureSpec)
    }
}
