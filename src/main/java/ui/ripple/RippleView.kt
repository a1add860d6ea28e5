/*
 * A touch-down inside touchRect records the point and restarts a 300 ms animator whose frames
 * invalidate the view. The subclass's draw pass then calls drawRipple, which paints a translucent
 * circle that grows with the animated fraction and is clipped to touchRect.
 */
package ui.ripple

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.hypot

/**
 * A view that answers a touch inside touchRect with a ripple: a circle that grows from the touch
 * point over touchRect. Subclasses keep touchRect equal to what they draw and call drawRipple last.
 */
open class RippleView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    View(context, attrs, defStyleAttr) {

    val touchRect = RectF()
    private val ripplePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33000000 }
    private var rippleX = 0f
    private var rippleY = 0f
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 300
        addUpdateListener { invalidate() }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN && isEnabled && touchRect.contains(event.x, event.y)) {
            rippleX = event.x
            rippleY = event.y
            animator.start()
        }
        // The event is always passed on, so click handling is unchanged and the ripple is drawing
        // only.
        return super.onTouchEvent(event)
    }

    fun drawRipple(canvas: Canvas) {
        if (!animator.isRunning) return
        // Ending at the diagonal lets the circle cover the rectangle from any touch point inside
        // it; a 300 by 400 rect ends at radius 500.
        val radius = hypot(touchRect.width(), touchRect.height()) * animator.animatedFraction
        // save and restore keep the clip from limiting whatever the caller draws after the ripple.
        canvas.save()
        canvas.clipRect(touchRect)
        canvas.drawCircle(rippleX, rippleY, radius, ripplePaint)
        canvas.restore()
    }
}
