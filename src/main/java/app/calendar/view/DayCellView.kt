/*
 * Draws one HolidayEntry as a list cell: a two-row header of title strings, then a block for each
 * tuple with word-wrapped text and one line per state code, marked by a translucent rounded bar.
 * onMeasure must run before onDraw. It turns data into subItems, reusing objects from itemPool,
 * and onDraw steps through the block heights it stores, so both must agree on rowHeight and
 * lineHeight. Colours are settled once by applyTheme during construction.
 */
package app.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import app.font.FontProvider
import app.resources.ArrayRes
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import app.ui.DensityUtils
import app.ui.ThemeColors
import holiday.HolidayEntry
import holiday.StateCode

internal class DayCellView (context: Context, maxSubItems: Int) : View(context)
{
    val darkTheme: Boolean = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03")
    private val headerColor: Int = if(darkTheme) -1074534 else -2937041
    var textColor: Int = if(darkTheme) Color.parseColor("#9e9e9e") else SettingsPrefs.getThemeColor(context)
    var cellBack: Int = -328966
    var cellBackOdd: Int = -657931
    var defaultColorDark: Int = -16689253
    var defaultColorSemiDark: Int = -821995621

    var subTextColor: Int = -12434878
    var subTextSecColor: Int = -9079435
    var lineSepColor: Int = -2039584

    private val dayNames: Array<String> = resources.getStringArray(ArrayRes.DAY_NAME_SHORT)
    val backColor: Int = if (darkTheme) ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_SUB_ACTION_BAR)
    else Color.WHITE

    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        textSize = 0.0f
        color = Color.RED
        typeface = FontProvider.getInstance().getTypeface(context)
    }

    /**
     * These holders are reused on every measure, and onMeasure indexes them without a bound check,
     * so their count caps the tuples one entry may have.
     */
    private val itemPool = mutableListOf<DisplayProcessedData>()
    val subItems = mutableListOf<DisplayProcessedData>()

    private val rowHeight = DensityUtils.dpToPx(resources, 36)
    private val padding = DensityUtils.dpToPx(resources, 12)
    private val gap = DensityUtils.dpToPx(resources, 4)
    private val titleTextSize = DensityUtils.dpToPx(resources, 18)
    private val bodyTextSize = DensityUtils.dpToPx(resources, 21)
    private val screenWidth = resources.displayMetrics.widthPixels
    private var maxItemCount = maxSubItems + 5

    /**
     * Runs after the fields above are initialized but before data, position, bounds and
     * textBounds, so applyTheme must not use those.
     */
    init {
        applyTheme()
        for(i in 0 until maxSubItems)
        {
            itemPool.add(DisplayProcessedData(mutableListOf(), 0f, mutableListOf()))
        }
    }

    /**
     * darkTheme is checked after SettingsPrefs, so its values win when both apply, and textColor
     * always ends up equal to defaultColorDark.
     */
    private fun applyTheme() {
        if (SettingsPrefs.isDarkTheme(context)) {
            defaultColorDark = -16689253
            defaultColorSemiDark = -15374912
        } else {
            defaultColorDark = 0xFF212121.toInt()
            defaultColorSemiDark = -12434878
        }
        if (darkTheme) {
            cellBack = -14606047
            cellBackOdd = -14408668
            textColor = -12434878
            defaultColorDark = -2039584
            defaultColorSemiDark = 0xFFBDBDBD.toInt()
            lineSepColor = 1969316193
            subTextColor = -6381922
            subTextSecColor = -9079435
        } else cellBack = -328966
        textColor = defaultColorDark
    }

    lateinit var data: HolidayEntry
    var position: Int = 0
    private val bounds = RectF(0.0f, 0.0f, 0.0f, 0.0f)
    private val textBounds = Rect()

    // Wraps the text at blanks so that each line fits into maxWidth
    private fun splitText(which: String, paint: Paint, maxWidth: Float): MutableList<String> {
        var s = which
        val texts = mutableListOf<String>()
        var width = paint.measureText(s)
        if(width > maxWidth) {
            // Estimates how many characters fit from the average glyph width; for example, 20
            // characters measuring 200px against a maxWidth of 100 give 10.
            var max: Int = ((maxWidth / (width / s.length)).toInt())
            while (s.length > max) {
                var index = max
                // Walks back from the estimate to the nearest blank; the cut line is trimmed, and
                // the remainder keeps its leading blank until the final trim.
                while (index > 0 && s.substring(index, index + 1).isNotBlank())
                    index -= 1
                // If there is no blank before the estimate, it cuts at the first blank in the
                // string, so an over-long first word becomes its own line; with no blank at all,
                // the rest stays as one line.
                if (index <= 0) {
                    index = (1 until s.length).firstOrNull { s[it].isWhitespace() } ?: -1
                    if (index < 0) break
                }
                texts.add(s.substring(0, index).trim())
                s = s.substring(index, s.length)
            }
            s = s.trim()
        }

        texts.add(s)
        return texts
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.let { canvasLocal ->
            paint.color = defaultColorSemiDark
            paint.strokeWidth = 2.0f
            val drawColor = if(position % 2 == 0) cellBack else cellBackOdd
            canvasLocal.drawColor(drawColor)

            paint.textAlign = Paint.Align.LEFT
            paint.textSize = titleTextSize
            // A baseline at half the row plus a third of the text size roughly centres the text in
            // the first header row.
            canvasLocal.drawText(data.titles.dtPrm, padding, rowHeight / 2f + (paint.textSize / 3f), paint)
            paint.textAlign = Paint.Align.RIGHT
            canvasLocal.drawText(data.titles.bar, screenWidth - padding, rowHeight / 2f + (paint.textSize / 3f), paint)
            paint.textSize = titleTextSize / 1.618f
            paint.textAlign = Paint.Align.LEFT
            val bottomHeight = rowHeight + (paint.textSize / 2f)
            canvasLocal.drawText(data.titles.dtSec, padding, bottomHeight, paint)
            paint.textAlign = Paint.Align.RIGHT
            canvasLocal.drawText(data.titles.engDisplay, width - padding, bottomHeight, paint)
            paint.textAlign = Paint.Align.LEFT

            paint.textSize = bodyTextSize

            var yOffset = bottomHeight + (gap * 2)
            val highlighterXStart = padding
            val stateXStart = padding * 2.25f

            val lineHeight = titleTextSize/1.618f + gap * 2
            paint.textSize = bodyTextSize
            paint.color = textColor
            for(subItem in subItems)
            {
                var yPos = yOffset + rowHeight/2f
                paint.color = textColor
                var lineCount = 0
                for(line in subItem.lines) {
                    paint.textSize = bodyTextSize
                    yPos = yOffset + rowHeight/2f
                    // The first line sits in the middle of its row; each later line steps down one
                    // rowHeight and is drawn at the smaller size.
                    if(lineCount > 0) {
                        yPos = yOffset + rowHeight * lineCount + (paint.textSize/2f)
                    }
                    canvasLocal.drawText(line, stateXStart, yPos + (paint.textSize/2f), paint)
                    paint.textSize = bodyTextSize / 1.618f
                    lineCount += 1
                }
                // Code lines start three gaps below the last text line, and each code advances by
                // lineHeight, as onMeasure counts it.
                yPos += paint.textSize + (3 * gap)
                for(code in subItem.codes) {
                    paint.isFakeBoldText = true
                    // Measures the bold state text so that the category can start right after it.
                    paint.getTextBounds(code.state, 0, code.state.length, textBounds)
                    paint.color = textColor
                    canvasLocal.drawText(code.state, stateXStart, yPos + (paint.textSize/2f), paint)
                    paint.isFakeBoldText = false
                    paint.color = defaultColorSemiDark
                    canvasLocal.drawText(" (" + code.category + ")", stateXStart + textBounds.width(), yPos + (paint.textSize/2f), paint)
                    yPos += lineHeight
                }
                val highlighterWidth = padding/4f
                // The bar runs from below the block's first row to one gap above its end, using
                // the height stored by onMeasure.
                bounds.set(highlighterXStart, yOffset + rowHeight/2.5f,
                    highlighterXStart + highlighterWidth,
                    yOffset + subItem.height - gap)
                // The bar reuses whatever colour the paint last held, at alpha 100, and alpha is
                // set back to 255 afterwards.
                paint.alpha = 100
                canvasLocal.drawRoundRect(bounds, bounds.height()/2, bounds.height()/2, paint)
                paint.alpha = 255
                yOffset += subItem.height
            }
            paint.color = lineSepColor
            canvasLocal.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), paint)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        // The specs are ignored, and setMeasuredDimension below replaces whatever super stored.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val rowHeight = DensityUtils.dpToPx(resources, 36)
        paint.textSize = bodyTextSize
        val lineHeight = titleTextSize/1.618f + gap * 2
        subItems.clear()
        var totalHeight = 0f
        var index = 0
        for(holTuple in data.tuples)
        {
            val lines: MutableList<String> = splitText(holTuple.text, paint, screenWidth - padding*4)
            // A moon-dependent tuple gets one extra code line.
            val lineCount = if(holTuple.moon) holTuple.codes.count() + 1 else holTuple.codes.count()
            // For example, 2 lines and 3 codes give 2 × 36dp + 3 × (18dp/1.618 + 8dp) ≈ 129dp.
            val itemHeight = (lines.size * rowHeight) + lineCount * lineHeight
            totalHeight += itemHeight
            val item = itemPool[index]
            item.lines = lines
            item.height = itemHeight
            // A fresh list keeps the moon marker out of the tuple's own codes and stops markers
            // piling up across repeated measures.
            item.codes = mutableListOf()
            item.codes.addAll(holTuple.codes)
            if(holTuple.moon)
                // The marker is an extra StateCode whose category carries the moon-dependency
                // label, so onDraw prints it like any other code.
                item.codes.add(StateCode("", context.getString(ResourceIds.MOON_DEPENDENCY)))
            subItems.add(item)
            index++
        }
        // The height is the two header rows plus all blocks, and the width is always the display
        // width.
        setMeasuredDimension(screenWidth, (2 * rowHeight + totalHeight).toInt())
    }
}
