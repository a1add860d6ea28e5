/*
 * Draws a labelled rounded button whose fill shows the on flag and whose size follows its label.
 * onMeasure sizes the view from the text at half the given height and stores bounds, which onDraw
 * fills, so drawing relies on an earlier measure. Touches end in performClick; on is never flipped
 * here and must be set from outside.
 */
package app.calendar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import app.font.FontProvider
import app.ui.DensityUtils

/**
 * The private height property shadows View's height, so code here reads the constructor value and
 * calls getHeight() for the laid-out one.
 */
internal class ToggleView(context: Context, val name: String, private val height: Float) : View(context) {
    private val padding = DensityUtils.dpToPx(context.resources, 8)
    private val bounds = RectF()

    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        textSize = 55.0f
        color = Color.RED
        typeface = FontProvider.getInstance().getTypeface(context)
    }

    private val textPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        textAlign = Paint.Align.CENTER
        textSize = 55.0f
        color = Color.RED
        typeface = FontProvider.getInstance().getTypeface(context)
    }

    fun measureWidth() : Float
    {
        // This also sets both paints' text size, which onDraw relies on; for example, a height of
        // 100px gives 50px text, and a 120px-wide label then yields 120 + 2 × 8dp.
        fillPaint.textSize = height * 0.5f
        textPaint.textSize = height * 0.5f
        fillPaint.getTextBounds(name, 0, name.length, tempBound)
        val width = tempBound.width()
        return width + (2 * padding)
    }

    val tempBound = Rect()
    var on: Boolean = false

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        fillPaint.color = if(on) 0xFF2E7D32.toInt() else 0xFF757575.toInt()
        canvas?.drawRoundRect(bounds, bounds.height()/6, bounds.height()/6, fillPaint)
        textPaint.color = 0xFFFFFFFF.toInt()
        textPaint.textAlign = Paint.Align.CENTER
        canvas?.drawText(name, width.toFloat()/2, (getHeight().toFloat())/2f + (fillPaint.textSize/4), textPaint)

    }

    override fun onTouchEvent(event: MotionEvent): Boolean
    {
        super.onTouchEvent(event)
        // Consuming ACTION_DOWN is what lets the view receive the matching ACTION_UP.
        when(event.action)
        {
            MotionEvent.ACTION_UP -> performClick()
            MotionEvent.ACTION_DOWN ->
            {}
            else -> return false
        }
        return true
    }

    override fun performClick(): Boolean
    {
        super.performClick()
        return true
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val textWidth = measureWidth()
        setMeasuredDimension(textWidth.toInt(), height.toInt())
        bounds.set(0f, 0f, textWidth, height)
    }
}
