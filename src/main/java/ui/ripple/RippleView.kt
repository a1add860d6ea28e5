package ui.ripple

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A view that answers a touch inside touchRect with a ripple spreading from the touch point.
 * Subclasses keep touchRect on their drawn bounds and call drawRipple last in onDraw.
 */
open class RippleView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : View(context, attrs, defStyleAttr) {

    val touchRect = RectF()
    private val ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x21000000 }
    private var rippleX = 0f
    private var rippleY = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        addUpdateListener { invalidate() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // A touch outside the drawn label is not taken.
            if (!touchRect.contains(event.x, event.y)) return false
            rippleX = event.x
            rippleY = event.y
            animator.start()
        }
        return super.onTouchEvent(event)
    }

    fun drawRipple(canvas: Canvas) {
        if (!animator.isRunning) return
        val radius = Math.hypot(touchRect.width().toDouble(), touchRect.height().toDouble()).toFloat()
        canvas.save()
        canvas.clipRect(touchRect)
        canvas.drawCircle(rippleX, rippleY, radius * animator.animatedFraction, ripplePaint)
        canvas.restore()
    }
}
