package com.talmelio.v5.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RadialGradient
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * Wallpaper-like background: two fans of translucent bands, each rotated in 5-degree steps about
 * an end of the golden-ratio diagonal, with a separator line along each band's edge.
 */
class ColorWidgetWallpaperView
    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int = 0,
    ) : View(context, attrs, defStyle) {

    var gradient: RadialGradient? = null

    val path = Path()

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Built only on the first draw, so its radius stays the width at that moment even if the
        // view is resized later.
        if (gradient == null) {
            gradient =
                RadialGradient(
                    0f,
                    0f,
                    width.toFloat(),
                    Color.WHITE,
                    Color.TRANSPARENT,
                    Shader.TileMode.MIRROR,
                )
        }
        if (canvas != null) {
            paint.shader = null
            var color = 250
            paint.strokeWidth = 3f
            path.reset()
            for (i in 0..30) {
                // Alpha drops by 5 per band (255 to 105) and grey by 3 (250 to 160); each edge
                // line uses the next, darker grey.
                val currentColor = Color.argb(255 - i * 5, color, color, color)
                // save and restore around each rotation stop the angles from adding up across
                // bands.
                canvas.save()
                canvas.rotate((5 * i).toFloat(), width.toFloat(), height - height / 1.618f)
                // The band lies above the diagonal and extends one width past the left edge.
                path.moveTo(-width.toFloat(), 0f)
                path.lineTo(width.toFloat(), 0f)
                path.lineTo(width.toFloat(), height - height / 1.618f)
                path.lineTo(0f, height / 1.618f)
                path.close()
                paint.color = currentColor
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)
                color -= 3
                paint.color = Color.argb(50, color, color, color)
                paint.style = Paint.Style.STROKE
                canvas.drawLine(width.toFloat(), height - height / 1.618f, 0f, height / 1.618f, paint)
                paint.color = Color.argb(100, 255, 255, 255)
                canvas.drawLine(
                    width.toFloat(),
                    height - height / 1.618f - 3,
                    0f,
                    height / 1.618f - 3,
                    paint,
                )
                canvas.restore()
            }

            // The second fan starts one shade darker than the first.
            color = 247
            for (i in 0..30) {
                val currentColor = Color.argb(255 - i * 5, color, color, color)
                canvas.save()
                canvas.rotate((5 * i).toFloat(), 0f, height / 1.618f)

                path.reset()
                path.moveTo(0f, height.toFloat())
                path.lineTo(0f, height / 1.618f)
                path.lineTo(width.toFloat(), height - height / 1.618f)
                // The band lies below the diagonal and reaches out to twice the width along the
                // bottom.
                path.lineTo(width * 2f, height.toFloat())
                path.close()

                paint.color = currentColor
                paint.style = Paint.Style.FILL
                canvas.drawPath(path, paint)
                color -= 3
                paint.color = Color.argb(50, color, color, color)
                paint.style = Paint.Style.STROKE
                canvas.drawLine(0f, height / 1.618f, width.toFloat(), height - height / 1.618f, paint)
                paint.color = Color.argb(100, 255, 255, 255)
                canvas.drawLine(0f, height / 1.618f + 3, width.toFloat(), height - height / 1.618f + 3, paint)
                canvas.restore()
            }

            paint.shader = gradient
            paint.style = Paint.Style.FILL
        }
    }
}
