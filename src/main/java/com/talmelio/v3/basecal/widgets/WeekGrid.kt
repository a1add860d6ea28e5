/*
 * Draws a one-row header of seven short day names, centred in equal columns over a background
 * colour chosen by theme. Index 0 is drawn in sundayColor and the rest in textColor. The text size
 * is fitted once, on the first draw, from the view's size at that time; dark or light colours are
 * fixed when the view is constructed.
 */
package com.talmelio.v3.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import app.font.FontProvider
import app.resources.ArrayRes
import app.settings.SettingsPrefs
import app.ui.ThemeColors

class WeekGrid @JvmOverloads constructor(
    context: Context, attrs: AttributeSet, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * This is read once at construction, so a theme change only takes effect in a new view.
     */
    val darkTheme: Boolean = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03")

    private val dayNames: Array<String>

    private val textPaint: Paint
    var textColor: Int
    private val textBounds = Rect()
    private val sundayColor = if (darkTheme) -0x106566 else -0x2cd0d1
    val backColor = if (darkTheme) ThemeColors.getStyleColor(
        ThemeColors.ColorStyle.DARK_SUB_ACTION_BAR
    ) else -0x1

    init {

        textColor = if (darkTheme)
            Color.parseColor("#9E9E9E")
        else
            SettingsPrefs.getThemeColor(context)

        // The array needs at least seven entries, because onDraw reads indices 0 to 6 and
        // fitTextSize reads index 2.
        dayNames = context.resources.getStringArray(ArrayRes.day_name_short)

        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textAlign = Paint.Align.CENTER
            color = Color.RED
            // A size of 0 marks the text as not yet fitted, which onDraw checks before drawing.
            textSize = 0f
            typeface = FontProvider.getInstance().getTypeface(context)
        }
    }

    /**
     * Starts at 42% of the height and steps down by 1 until dayNames[2]'s bounds fit the full
     * width and 42% of the height; e.g. height 100 starts at 42.
     */
    private fun fitTextSize(paint: Paint) {
        val text = dayNames[2]
        var textSize = height * 0.42f
        paint.textSize = textSize
        val availableWidth = width
        val availableHeight = height * 0.42f
        var lastIndex = text.length - 1
        paint.getTextBounds(text, 0, lastIndex, textBounds)
        while (textBounds.height() > availableHeight || textBounds.width() > availableWidth) {
            textSize -= 1f
            paint.textSize = textSize
            lastIndex = text.length - 1
            paint.getTextBounds(text, 0, lastIndex, textBounds)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawColor(backColor)

        // After the first fit textSize is no longer 0, so later size changes do not refit the
        // text.
        if (textPaint.textSize == 0f) fitTextSize(textPaint)

        // This is integer division, so width 1000 gives columns of 142 with centres at 71, 213 and
        // so on, leaving 6 pixels unused on the right.
        val itemWidth = width / 7
        for (index in 0 until 7) {
            textPaint.color = if (index == 0) sundayColor else textColor
            // The baseline sits a quarter of the text size below the middle, e.g. height 100 and
            // size 40 give 50 + 10 = 60.
            canvas?.drawText(
                dayNames[index],
                (index * itemWidth + itemWidth / 2).toFloat(),
                height / 2 + textPaint.textSize / 4,
                textPaint
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
