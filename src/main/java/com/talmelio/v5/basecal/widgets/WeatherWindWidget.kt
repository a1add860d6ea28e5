/*
 * Draws a wind card. After the error check and the rounded background, a stored CurrentWeather
 * with wind data gets a title strip, a footer with the localized speed and unit, and a compass in
 * the middle band whose needle is rotated by the wind degrees. The inherited baseRectF, basePaint
 * and textPaint are reshaped and restyled in sequence. Because of this, the order of rectangle
 * changes and paint settings matters to every later step and to the next frame.
 */
package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import geometry.adjust
import geometry.offset
import geometry.scaleBy
import app.ui.NumberLocalizer
import app.resources.ResourceIds
import app.weather.model.CurrentWeather
import app.widget2.BaseErrorView
import app.widget2.WidgetDrawer

class WeatherWindWidget : BaseErrorView {

    private var currentWeather: CurrentWeather? = null

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        readStyledAttributes(context, attrs, defStyle)
    }

    /**
     * Obtains the layout height and width attributes and recycles the TypedArray without reading
     * from it.
     */
    private fun readStyledAttributes(context: Context, attributeSet: AttributeSet, defStyle: Int) {
        val attrSet =
            intArrayOf(android.R.attr.layout_height, android.R.attr.layout_width)
        val ta = context.obtainStyledAttributes(attributeSet, attrSet)
        ta.recycle()
    }

    @Suppress("unused")
    fun getCurrentWeather(): CurrentWeather? {
        return currentWeather
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        canvas ?: return

        if (drawErrorState(canvas)) {
            return
        }

        baseRectF.set(0f, 0f, width.toFloat(), height.toFloat())
        basePaint.style = Paint.Style.FILL
        // Loading fills white at bgAlpha; otherwise a fixed color literal is used.
        basePaint.color = if (contentLoading)
            Color.argb(bgAlpha, 255, 255, 255)
        else
            0x15FFFFFF
        WidgetDrawer.drawRoundedBackground(context, canvas, basePaint, baseRectF)

        currentWeather?.let { weather ->

            val w = weather.wind ?: return@let

            val dimen = WidgetDrawer.getDimen(context)
            baseRectF.adjust(1f, dimen)
            drawBorder(canvas)

            // bottom2 saves the bordered bottom before baseRectF is overwritten, and h is a sixth
            // of the height, so 120px gives 20px title and footer strips.
            val bottom2 = baseRectF.bottom
            val h = baseRectF.height() / 6
            baseRectF.set(baseRectF.left, baseRectF.top, baseRectF.right, baseRectF.top + h)
            drawBorder(canvas)
            textPaint.textSize = baseRectF.height() * 0.5f
            canvas.drawText(
                context.getString(ResourceIds.windTitle),
                baseRectF.centerX(),
                baseRectF.centerY() + textPaint.textSize / 4,
                textPaint
            )

            val top3 = baseRectF.bottom
            baseRectF.set(baseRectF.left, bottom2 - h, baseRectF.right, bottom2)
            drawBorder(canvas)
            // The footer shows the speed with one decimal, 0.0 when speed is null, followed by the
            // unit string.
            canvas.drawText(
                "${
                    NumberLocalizer.formatLocalizedFloat(
                        w.speed?.toFloat() ?: 0f,
                        "%.1f",
                        context
                    )
                } ${
                    context.getString(ResourceIds.windSpeedUnit)
                }",
                baseRectF.centerX(),
                baseRectF.centerY() + textPaint.textSize / 4,
                textPaint
            )
            // middle area between the title and footer strips
            baseRectF.set(baseRectF.left, top3, baseRectF.right, bottom2 - h)

            // The middle band gets no border. Instead it is reshaped with offset and scaled by 0.8
            // to frame the compass ring.
            baseRectF.offset()
            baseRectF.scaleBy(.8f)

            // STROKE and the 3px width stay on the shared basePaint. The next onDraw sets FILL
            // again before painting the background.
            basePaint.style = Paint.Style.STROKE
            basePaint.strokeWidth = 3f
            canvas.drawOval(baseRectF, basePaint)

            // Compass letters are 0.8 of the title size and sit on the ring's right, bottom, top
            // and left edges.
            textPaint.textSize *= .8f
            canvas.drawText(
                context.getString(ResourceIds.compassEast),
                baseRectF.right,
                baseRectF.centerY() + textPaint.textSize / 4,
                textPaint
            )
            canvas.drawText(
                context.getString(ResourceIds.compassSouth),
                baseRectF.centerX(),
                baseRectF.bottom + textPaint.textSize / 4,
                textPaint
            )
            canvas.drawText(
                context.getString(ResourceIds.compassNorth),
                baseRectF.centerX(),
                baseRectF.top + textPaint.textSize / 4,
                textPaint
            )
            canvas.drawText(
                context.getString(ResourceIds.compassWest),
                baseRectF.left,
                baseRectF.centerY() + textPaint.textSize / 4,
                textPaint
            )

            // diff3 keeps the outer ring's left edge so the inset made by the 0.9 scale can be
            // measured afterwards.
            val diff3 = baseRectF.left
            baseRectF.scaleBy(.9f)

            // The dashed inner ring uses the shared dash effect. It is cleared right after so the
            // needle and the next frame's background are drawn solid.
            basePaint.pathEffect = WidgetDrawer.dashEffect
            basePaint.color = 0x30FFFFFF
            canvas.drawOval(baseRectF, basePaint)
            basePaint.pathEffect = null

            // Needle thickness is derived from the inset between the two rings and halved for the
            // stroke. strokeSize is half the needle length, 85% of the inner ring's width, so a
            // width of 100 gives 42.5px on each side of the center.
            val strokeWidth = baseRectF.left - diff3
            val strokeSize = baseRectF.width() * .85f / 2f
            basePaint.color = -0x1F1F20
            basePaint.strokeWidth = strokeWidth / 2f
            basePaint.strokeCap = Paint.Cap.ROUND
            // A missing degree value draws the needle as if deg were 0.
            val rotation = w.deg?.toFloat() ?: 0f
            // needle along the wind direction, with an arrow head at its end
            canvas.save()
            // The needle is laid along +x, and positive canvas rotation turns clockwise, so adding
            // 270 points deg 0 up toward the north label, 90 right and 180 down.
            canvas.rotate(rotation + 270f, baseRectF.centerX(), baseRectF.centerY())
            canvas.drawLine(
                baseRectF.centerX() - strokeSize,
                baseRectF.centerY(),
                baseRectF.centerX() + strokeSize,
                baseRectF.centerY(),
                basePaint
            )
            // This stroke and the next each start two stroke widths back from the tip and 1.25
            // widths to one side, meeting at the +x tip to form the arrow head.
            canvas.drawLine(
                baseRectF.centerX() + strokeSize - strokeWidth * 2f,
                baseRectF.centerY() - strokeWidth * 1.25f,
                baseRectF.centerX() + strokeSize,
                baseRectF.centerY(),
                basePaint
            )
            canvas.drawLine(
                baseRectF.centerX() + strokeSize - strokeWidth * 2f,
                baseRectF.centerY() + strokeWidth * 1.25f,
                baseRectF.centerX() + strokeSize,
                baseRectF.centerY(),
                basePaint
            )
            // restore undoes the rotation so nothing drawn afterwards is turned.
            canvas.restore()

        }
    }

    /**
     * Updates Wind direction and speed
     * */
    fun setCurrentWeather(weather: CurrentWeather?) {
        // Only stores the value; onDraw picks it up on its next pass.
        currentWeather = weather
    }

}
