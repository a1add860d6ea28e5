/*
 * Holds drawing helpers for the widget views. Two SRC_IN filters recolour a bitmap's opaque pixels
 * to solid grey or white. Other helpers draw a rounded background whose radius comes from a
 * dimension resource, draw a centred error icon with an optional caption, and load icons by
 * drawable name through ThumbnailCache. srcRect and dstRect are shared scratch rectangles that
 * drawErrorIcon overwrites on every call.
 */
package app.widget2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import app.hijri2.ThumbnailCache
import app.resources.DimenIds
import app.resources.DrawableIds
import app.ui.DensityUtils

object WidgetDrawer {

    private const val grayColor = 0xff9e9e9e.toInt()
    private const val whiteColor = 0xffffffff.toInt()
    val whiteFilter: ColorFilter = PorterDuffColorFilter(whiteColor, PorterDuff.Mode.SRC_IN)
    val grayFilter: ColorFilter = PorterDuffColorFilter(grayColor, PorterDuff.Mode.SRC_IN)
    val srcRect: Rect = Rect()
    val dstRect: Rect = Rect()
    val dashEffect: DashPathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)

    fun drawRoundedBackground(context: Context, canvas: Canvas, paint: Paint, rectF: RectF) {
        val radius = context.getResources().getDimension(DimenIds.dimenIdSecond)
        canvas.drawRoundRect(rectF, radius, radius, paint)
    }

    fun drawErrorIcon(context: Context, canvas: Canvas, paint: Paint, error: GraphicWidgetError?) {
        // The icon is 36 dp square and centred on the canvas size. If ThumbnailCache returns no
        // bitmap, nothing is drawn, not even the caption.
        val size = DensityUtils.dpToPx(context.getResources(), 36).toInt()
        val bitmap =
            ThumbnailCache.getInstance().getBitmap(context, DrawableIds.errorIcon, size, size)
        bitmap?.let { b ->
            val xCenter = (canvas.width / 2f).toInt()
            val yCenter = (canvas.height / 2f).toInt()
            srcRect.set(0, 0, size, size)
            dstRect.set(xCenter - (size / 2f).toInt(),
                yCenter - (size / 2f).toInt(),
                xCenter + (size / 2f).toInt(),
                yCenter + (size / 2f).toInt()
            )
            canvas.drawBitmap(b, srcRect, dstRect, paint)
            if (error != null) {
                // This changes the caller's paint text size and alignment. For a 72 px icon the
                // text size is 36*0.66 = 23.76, with its baseline one icon size below centre.
                paint.setTextSize((size / 2f).toInt() * 0.66f)
                paint.setTextAlign(Paint.Align.CENTER)
                // The caption is the message when displayMessage is set, otherwise "Error:"
                // followed by the code.
                val text = if (error.displayMessage) error.message else "Error:" + error.code
                canvas.drawText(text, xCenter.toFloat(), yCenter + (size / 1f), paint)
            }
        }
    }

    fun getDimen(context: Context): Float {
        return context.resources.getDimension(DimenIds.dimenIdFirst)
    }

    fun loadIcon(context: Context, icon: String, iconSize: Int): Bitmap? {
        // getIdentifier returns 0 when no drawable has that name, and that id is passed on
        // unchanged.
        val resId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName())
        return ThumbnailCache.getInstance().getBitmap(context, resId, iconSize, iconSize)
    }
}
