/*
 * Draws one full-width day row of a calendar list: a day number badge, a secondary month label,
 * weekday names, a stack of special-event blocks with optional thumbnails, and wrapped rows of
 * coloured label pills. onMeasure does the layout work. It turns dataItem.specials into cellBlocks
 * through buildCell and dataItem.shuvoList into pillBoxes through createPillBox, and it sets the
 * weekday suffix and tag strings. onDraw only paints what those fields hold, so it relies on the
 * latest measure pass. textPaint, pillPaint, rf and textBounds are scratch objects that several
 * methods reconfigure before each use.
 */
package app.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import app.hijri2.ThumbnailCache
import app.resources.ArrayRes
import app.resources.ResourceIds
import app.ui.DensityUtils
import calendar.ui.ThemedCalendarView
import com.talmelio.v2.help.database.model.CellData
import app.font.FontProvider
import kotlin.math.max

/**
 * textFactor scales every dp-based size below, so a factor of 1.5 turns the 48dp day cell into
 * 72dp before conversion to pixels.
 */
class CalendarDayView internal constructor(context: Context, textFactor: Float) : ThemedCalendarView(context) {
    /**
     * Must be assigned before the view is measured or drawn, or before day is read; being
     * lateinit, any earlier access throws.
     */
    lateinit var dataItem : ProcessedListItem
    private val cellBlocks = mutableListOf<InfoBit>()
    /**
     * Shared by buildCell, createPillBox and onDraw, each of which sets textSize (and onDraw also
     * colour and alignment) before use, so the values here are only starting values.
     */
    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        textSize = 55.0f
        color = Color.RED
        typeface = FontProvider.getInstance().getTypeface(context)
    }
    /**
     * Used for pill backgrounds and pill labels; fillRoundRect also recolours it on each call.
     */
    private val pillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        textSize = 55.0f
        color = Color.RED
        typeface = FontProvider.getInstance().getTypeface(context)
    }

    val day : Int
        get() {
            return this.dataItem.day
        }
    /**
     * Passed with day - 1 to isBitSet in defaultTextColor to choose the weekday text colour.
     */
    var holiMarker : Long = 0.toLong()

    /**
     * When it is neither ALL nor SPECIALS, createPillBox recolours pills by whether they match it.
     */
    var activeFilter = DayCategory.ALL
    private val pillBoxes = mutableListOf<PillBox>()
    /**
     * Indexed by dataItem.weekIndex like engWeekDays, where index 0 is Sunday.
     */
    private val dayNames = context.resources.getStringArray(ArrayRes.day_name_full);
    val secMonths = context.resources.getStringArray(ArrayRes.months_eng_assamese);
    val secondaryMonthText : String
        get() {
            return dataItem.secMonText
        }
    val secondaryYear : String
        get() {
            return dataItem.secYear
        }

    val engWeekDays = arrayOf("SUN","MON","TUE","WED","THU","FRI","SAT")
    /**
     * Both are set in onMeasure and only read in onDraw, so they stay empty until the first
     * measure pass.
     */
    private var secondaryMonthSuffix: String = ""
    private var secondaryYearTag: String = ""
    val cellHeight = DensityUtils.dpToPx(resources, (48f * textFactor).toInt())
    val weekTextHeight = DensityUtils.dpToPx(resources, (24f * textFactor).toInt())
    /**
     * With textFactor 1 this is 72dp: the 48dp day badge plus the 24dp secondary month line under
     * it.
     */
    val minHeight = cellHeight + weekTextHeight
    val textHeight = DensityUtils.dpToPx(resources, (36f * textFactor).toInt())
    /**
     * Golden-ratio multiple of textHeight, used as the thumbnail square and, with 2 * gap, as the
     * height reserved for it.
     */
    private val pillSize = 1.618f * textHeight
    private val specialEvents = context.resources.getStringArray(ArrayRes.special_event_type);
    private val shuvokormoLabels = context.resources.getStringArray(ArrayRes.shuvokormo_list);
    private val pillColors = context.resources.getIntArray(ArrayRes.pill_colors);
    var rf = RectF(0f, 0f, pillSize, pillSize)
    private val margin = DensityUtils.dpToPx(resources, 8)
    private val gap = DensityUtils.dpToPx(resources, 4)
    /**
     * Scratch bounds filled by getTextBounds in fitTextSize and createPillBox.
     */
    private val textBounds = Rect()

    /**
     * Builds one event block from cd.t followed by specialEvents[cd.ct], plus a pillSize square
     * thumbnail when cd.i names a drawable; cd.ct must be a valid index into specialEvents.
     */
    private fun buildCell(cd: CellData, maxWidth : Float) : InfoBit {
        val kindLabel = specialEvents[cd.ct]
        val text = "${cd.t} $kindLabel"
        val uid = cd.i ?: ""

        // getIdentifier returns 0 for an unknown name, so both that case and an empty uid leave
        // the thumbnail null.
        val id = if (uid != "") resources.getIdentifier(uid, "drawable", context.packageName) else 0
        val pillImage = if (id != 0) ThumbnailCache.getInstance().loadBitmap(context, id, pillSize.toInt(),  pillSize.toInt(), uid, darkTheme) else null

        // Matches the size onDraw uses for block lines, so the wrap widths agree with what is
        // painted.
        textPaint.textSize = textHeight/1.75f
        var line = ""
        val parts = text.split(" ")
        var outerText2 = mutableListOf<String>()
        parts.forEach {
            outerText2.addAll(wrapText(it, textPaint, maxWidth))
        }
        val textLines = mutableListOf<String>()
        var width  = 0f
        var idx = 0
        // Greedy fill: each word plus a trailing space is added while the running width stays
        // under maxWidth. On overflow the line is closed and the same word is retried on a fresh
        // line, and the line == "" test accepts a lone word wider than maxWidth, so the loop
        // always advances. With maxWidth 100 and word widths 40, 40, 40, the first two fit (80)
        // and the third reaches 120, giving two lines.
        while (idx < parts.size)
        {
            val part = "${parts[idx]} "
            width += textPaint.measureText(part)
            if (width < maxWidth || line == "") {
                line += part
                idx++
            } else {
                width = 0f
                textLines.add(line)
                line = ""
            }
        }
        // Flushes the last partial line; every line keeps its trailing space.
        textLines.add(line)
        return InfoBit(pillImage, textLines)
    }

    /**
     * Fills the pill's bounds in its colour with fillRoundRect's corners, then centres the label;
     * a baseline at mid-height plus a quarter of the text size roughly centres the glyphs.
     */
    private fun drawPillBox(canvas: Canvas, pill: PillBox)
    {
        rf.apply {
            set(pill.left, pill.top, pill.right, pill.bottom)
        }
        val pillHeight = rf.height()
        pillPaint.apply {
            color = pill.color
            textSize = pillHeight/2
        }
        fillRoundRect(canvas, rf, pillPaint.color)
        pillPaint.apply {
            color = if (darkTheme) 0xffe0e0e0.toInt() else Color.WHITE
            textAlign = Paint.Align.CENTER
            canvas.drawText(pill.text, pill.cx, rf.top + rf.height()/2 + textSize/4, this)
        }
    }

    /**
     * Paints in a fixed order (background, today badge, right strip, divider, day number, month
     * label, weekday texts, event blocks, pills, hover overlay), so later items cover earlier
     * ones.
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let {
            isBitSet(day, holiMarker)
            val p = textPaint
            val width = width.toFloat()
            // These locals rebind the fields: margin here is the 4dp gap and horizontalPadding is
            // the 8dp margin field.
            val margin = gap
            val horizontalPadding = this.margin
            val cellWidth = cellHeight
            val gutterWidth = cellHeight
            it.drawColor(backgroundColor)
            // Today's badge is the cellWidth square inset by half a gap on each side; a corner
            // radius of half its height makes it a circle.
            if (this.dataItem.today) {
                this.rf.apply {
                    left = horizontalPadding + margin/2
                    top = margin + margin/2
                    right = (horizontalPadding + cellWidth - margin/2)
                    bottom = (margin + cellWidth - margin/2)
                }
                p.color = if (isSunday()) this.accentColor else this.rippleColor
                it.drawRoundRect(this.rf, this.rf.height() / 2, this.rf.height() / 2, p)
            }
            p.color = if (isSunday()) this.accentColor else this.dimColor
            // A strip half the horizontal padding wide runs down the right edge, accent-coloured
            // on Sundays.
            this.rf.apply {
                left = this@CalendarDayView.width.toFloat() - horizontalPadding/2
                top = margin/2
                right = this@CalendarDayView.width.toFloat()
                bottom = height - margin/2
            }
            it.drawRoundRect(this.rf, this.rf.height() / 2, this.rf.height() / 2, p)
            val textColor = defaultTextColor()
            p.color = dimColor
            p.strokeWidth = 2.0f
            p.textAlign = Paint.Align.CENTER
            it.drawLine(
                horizontalPadding * 3 + gutterWidth,
                height.toFloat(),
              width - horizontalPadding * 2,
                height.toFloat(),
                p
            )
            // On a Sunday that is also today the number sits on the accent badge, so it switches
            // to black or white for contrast.
            p.color = if (this.dataItem.today && isSunday()) if (this.darkTheme) Color.BLACK else Color.WHITE else textColor
            p.textSize = cellWidth / 1.618f
            p.isFakeBoldText = true
            it.drawText(this.dataItem.dayStr, horizontalPadding + cellWidth/2, margin + cellWidth/2 + p.textSize / 3, p)
            p.isFakeBoldText = false
            p.textSize = weekTextHeight/2.0f
            p.color = textColor
            // The month label is centred in the weekTextHeight band below the badge: with
            // weekTextHeight 24px the text size is 12 and the half height 9, so the rect is 18px
            // tall and fitTextSize starts at 18 * 0.65 = 11.7.
            val secondaryMonthCenterY = (cellWidth + margin + weekTextHeight/2)
            val rectHeight = p.textSize/2 * 1.5f
            rf.apply {
                left = horizontalPadding
                top = secondaryMonthCenterY - rectHeight
                right = cellWidth + horizontalPadding
                bottom = secondaryMonthCenterY + rectHeight
            }
            fitTextSize(this.rf, p, this.dataItem.secMon, 0.75f, 0.65f)
            // Sundays get an accent fill with inverted text, and today otherwise gets a
            // ripple-colour fill.
            if (isSunday()) {
                p.color = if (darkTheme) Color.BLACK else Color.WHITE
                fillRoundRect(it, rf, accentColor)
            } else if (this.dataItem.today)
                fillRoundRect(it, rf, rippleColor)
            it.drawText(this.dataItem.secMon, horizontalPadding + cellWidth/2, secondaryMonthCenterY + p.textSize/3, p)
            p.textSize = textHeight/1.75f
            p.textAlign = Paint.Align.LEFT
            // Horizontal offset. The text column starts at cellWidth + 3 margins, matching
            // dayColumnWidth in onMeasure.
            val textColumnX = horizontalPadding * 3
            p.color = textColor
            p.isFakeBoldText = this.dataItem.today
            it.drawText(this.dayNames[this.dataItem.weekIndex] + this.secondaryMonthSuffix, (cellWidth + textColumnX), margin + textHeight/2f + p.textSize/4, p)
            p.textAlign = Paint.Align.RIGHT
            p.textSize = textHeight / if (this.dataItem.today) 2.25f else 2.5f
            p.color = if (this.dataItem.today) if (!darkTheme) Color.BLACK else Color.WHITE else pressedColor
            // Right-aligned where the divider ends; today gets a larger size and higher contrast.
            it.drawText(secondaryYearTag + engWeekDays[dataItem.weekIndex], width - (horizontalPadding * 2), margin + textHeight/2 + p.textSize/4, p)
            p.isFakeBoldText = false
            p.textAlign = Paint.Align.LEFT
            p.textSize = textHeight / 1.75f
            p.color = this.textColor
            // base is the running top of the next block; a thumbnail advances it by pillSize + 2 *
            // gap, the same amount onMeasure reserves.
            var base = (margin + textHeight)
            cellBlocks.forEach() { block ->
                if (block.b != null) {
                    p.color = 0x12212121
                    rf.left = gutterWidth + textColumnX
                    rf.top = base + margin
                    rf.right = rf.left + pillSize
                    rf.bottom = rf.top + pillSize
                    canvas.drawRoundRect(rf, pillSize/6, pillSize/6, p)
                    p.color = Color.BLACK
                    canvas.drawBitmap(block.b, gutterWidth + textColumnX, base + margin, p)
                    base += (pillSize + 2 * margin)
                }
                p.color = textColor
                block.lines.forEach() { line ->

                    canvas.drawText(line, gutterWidth + textColumnX, base + textHeight / 2f + p.textSize / 4, p)
                    base += textHeight;
                    // Multi-line blocks pull each line up by a quarter textHeight and give one
                    // quarter back after the block, so three lines advance 3 - 0.75 + 0.25 = 2.5
                    // textHeight while onMeasure reserves 3.
                    if (block.lines.size > 1)
                        base -= textHeight/4f
                }
                if (block.lines.size > 1)
                    base += textHeight/4f
            }
            pillBoxes.forEach() {
                drawPillBox(canvas, it)
            }
            // While animating, an overlay in alphaColor(hoverAlpha) covers the whole view.
            if (this.animating) {
                p.color = alphaColor(this.hoverAlpha)
                it.drawRect(0.0f, 0.0f, this.width.toFloat(), this.height.toFloat(), p)
            }
        }
    }

    fun isSunday() : Boolean
    {
        return this.dataItem.weekIndex == 0
    }

    /**
     * Returns accentColor on Sundays (weekIndex 0) or when isBitSet(day - 1, holiMarker) is true,
     * and todayTextColor otherwise.
     */
    private fun defaultTextColor() : Int {
        val isTomorrow : Boolean = dataItem.weekIndex != 0 && !isBitSet(day-1, holiMarker)
        return if (isTomorrow) todayTextColor else accentColor
    }

    // Fills the shared rect; the corner radius follows the given rect's height
    fun fillRoundRect(canvas: Canvas, rect: RectF, color: Int)
    {
        // The radius is a sixth of the height, for example 6px for a 36px-tall rect.
        val pillHeight = rect.height()
        pillPaint.apply {
            this.color = color
        }
        canvas.drawRoundRect(this.rf, pillHeight/6, pillHeight/6, pillPaint)
    }

    /**
     * Starts at quartWidthScale of the rect height and shrinks one pixel at a time until the text
     * bounds fit inside rfwidthScale of the width and quartWidthScale of the height; the final
     * size is left on tp.
     */
    private fun fitTextSize(rf : RectF, tp : Paint, text : String, rfwidthScale: Float, quartWidthScale : Float)
    {
        var textSize = rf.height() * quartWidthScale
        tp.textSize = textSize
        val maxWidth = rf.width() * rfwidthScale
        val maxHeight = rf.height() * quartWidthScale

        tp.getTextBounds(text, 0, text.length, textBounds);
        while (textBounds.height() > maxHeight || textBounds.width() > maxWidth) {
            tp.textSize = --textSize
            tp.getTextBounds(text, 0, text.length, textBounds);
        }
    }

    /**
     * Splits one string into lines using the average glyph width. If it measures 300 over 30
     * characters (10 each) and maxWidth is 95, each line holds at most 9 characters. Each cut
     * moves back from that limit to the nearest blank, or cuts at the limit (at least one
     * character) when none is found, and the pieces are trimmed.
     */
    private fun wrapText(sp: String, paint: Paint, maxWidth: Float): List<String> {
        val part = sp;
        val measureText = paint.measureText(sp)
        val result = mutableListOf<String>()
        if (measureText <= maxWidth) {
           result.add(part)
        } else {
            var rest = part
            val charWidth = measureText / part.length
            val splitCount = (maxWidth / charWidth).toInt()
            while (rest.length > splitCount) {
                var nextBreak = splitCount
                while (nextBreak > 0 && rest.substring(nextBreak, nextBreak + 1).isNotBlank()) {
                    nextBreak--
                }
                if (nextBreak == 0) nextBreak = max(splitCount, 1)
                val line = rest.substring(0, nextBreak).trim()
                result.add(line)
                rest = rest.substring(nextBreak, rest.length)
            }
            result.add(rest.trim())
        }
        return result
    }

    /**
     * Claims the full display width and a height derived from the event blocks and pill rows,
     * ignoring both measure specs; both lists are cleared first so repeated measure passes do not
     * duplicate entries.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val screenWidth: Int = resources.displayMetrics.widthPixels
        val usableWidth = screenWidth.toFloat() - 2 * margin
        val dayColumnWidth = margin * 3 + cellHeight
        var totalH = 0f

        cellBlocks.clear()
        pillBoxes.clear()

        dataItem.specials?.let {
            it.forEach() {
                // Blocks wrap to the width left after both side margins and the day column.
                val cell = buildCell(it, usableWidth - dayColumnWidth)
                if (cell.b != null)
                    totalH += pillSize + 2 * gap
                totalH += textHeight * cell.lines.size
                cellBlocks.add(cell)
            }
        }
        // One extra textHeight for the weekday header line at the top.
        totalH += textHeight

        // Shadows the cellHeight field; the content part of the row is at least minHeight tall.
        val cellHeight = max(minHeight, totalH)
        var row = 0
        dataItem.shuvoList?.let {
            val twoDp  = DensityUtils.dpToPx(resources, 2)
            // Short content lets pills start just below the text inside the minimum height;
            // otherwise they start below the content.
            val pillTop  = if (totalH < minHeight) totalH + gap else cellHeight
            pillBoxes.clear()
            // Pills flow left to right from the day column, 4dp apart, and createPillBox moves one
            // to a new row when it would pass screenWidth - 2 * margin.
            var runningWidth = dayColumnWidth
            dataItem.shuvoList!!.forEach() {
                val box = createPillBox(row, textPaint, it, twoDp * 4, dayColumnWidth, runningWidth, pillTop, weekTextHeight, screenWidth-margin * 2)
                runningWidth = box.right + twoDp * 2
                row = box.row
                pillBoxes.add(box)
            }
        }

        // Pill rows add height only when they would push past minHeight. At density 1 and
        // textFactor 1 with no specials, totalH is 36 and one row needs 24 + 4 = 28; since 64 <
        // 72, boxTotal is 0, the height is 72 + 4 = 76, and the pill spans 42 to 62.
        val boxTotal =if (dataItem.shuvoList.isNullOrEmpty()) 0f else {
            val totalRows = (row + 1f)
            val pillAreaHeight = weekTextHeight * (totalRows) + totalRows * gap
            if (totalH + pillAreaHeight < minHeight) 0f else pillAreaHeight
        }

        // Wraps the second- or fourth-Saturday string in parentheses; a blank string yields no
        // suffix.
        secondaryMonthSuffix = (if (this.dataItem.secSat) context.getString(ResourceIds.sat_second) else if (this.dataItem.forSat) context.getString(ResourceIds.sat_forth) else "")
        .let { if (it.isBlank()) "" else " (${it})" }
        secondaryYearTag = if (this.dataItem.secSat) "2ND " else if (this.dataItem.forSat) "4TH " else ""
        setMeasuredDimension(screenWidth, (cellHeight + gap +  boxTotal).toInt())
    }

    /**
     * Places one pill of height itemHeight, as wide as its text plus 2 * boxPadding, at xOffset on
     * the given row, or at the left padding of the next row if it would pass maxWidth. The
     * returned row tells the caller where it landed, and selCode must index both shuvokormoLabels
     * and pillColors.
     */
    private fun createPillBox(row : Int, paint : Paint, selCode: Int, boxPadding : Float, padding : Float, xOffset : Float, yOffset : Float, itemHeight : Float, maxWidth: Float) : PillBox {
        paint.textSize = itemHeight/2
        var label = shuvokormoLabels[selCode]
        var iconColor = pillColors[selCode]

        // Under a specific filter, matching pills turn green and others grey, with EXTRABIBAHO and
        // BIBAHO matching each other.
        if (activeFilter != DayCategory.ALL && activeFilter != DayCategory.SPECIALS)
            iconColor = if (activeFilter == DayCategory.EXTRABIBAHO || activeFilter == DayCategory.BIBAHO) {
                if (DayCategory.EXTRABIBAHO.getIndex() == selCode || DayCategory.BIBAHO.getIndex() == selCode) 0xff2e7d32.toInt() else 0xff757575.toInt()
            } else {
                if (activeFilter.getIndex() == selCode) 0xff2e7d32.toInt() else 0xff757575.toInt()
            }
        paint.getTextBounds(label, 0, label.length, textBounds)
        var adjustedWidth = textBounds.width() + 2 * boxPadding
        val pillBox: PillBox

        // Rows after the first get one gap in total rather than one per row, plus itemHeight per
        // row; the 2px insets below leave a thin seam between rows.
        val yPos = yOffset + (if (row == 0) 0f else gap) + row * itemHeight
        if (xOffset + adjustedWidth > maxWidth) {
            val nextRow = row + 1
            val nextRowY =  yOffset + (if (nextRow == 0) 0f else gap) + nextRow * itemHeight
            pillBox =  PillBox(padding, nextRowY + (2), padding + adjustedWidth, nextRowY + itemHeight - 2, nextRowY + (itemHeight/2), padding + adjustedWidth/2, nextRow, label, iconColor)
        } else
          pillBox =   PillBox(xOffset, yPos + (2), xOffset + adjustedWidth, yPos + itemHeight - 2, yPos + (itemHeight/2), xOffset + adjustedWidth/2, row, label, iconColor)

        return pillBox
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        // ACTION_DOWN must return true so the view receives the matching ACTION_UP, which becomes
        // a click.
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                return true
            }

            MotionEvent.ACTION_UP -> {
                performClick()
                return true
            }
            else -> return false
        }
    }

    /**
     * super.performClick runs any click listener, and the click is always reported as handled.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

}
