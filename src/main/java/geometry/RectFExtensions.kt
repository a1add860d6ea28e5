/*
 * Extensions that reshape a RectF in place about its centre and return nothing; insetBy and adjust
 * build on scaleBy.
 */
package geometry

import android.graphics.RectF
import kotlin.math.min

/**
 * Scales the rect about its centre by factor: 0.8 keeps the middle 80% of each side, 1.5 grows it
 * by half.
 */
fun RectF.scaleBy(factor: Float) {
    // A rect 100 wide with factor 0.8 gives dx 10, leaving a width of 80; a factor above 1 makes
    // dx negative, so the edges move outward.
    val dx = width() * (1f - factor) / 2f
    val dy = height() * (1f - factor) / 2f
    set(left + dx, top + dy, right - dx, bottom - dy)
}

/**
 * Shrinks the rect about its centre to 1/divisor of each side, e.g. 1.5 keeps two thirds.
 */
fun RectF.insetBy(divisor: Float) = scaleBy(1f / divisor)

/**
 * Scales the rect about its centre by factor, then moves each edge inward by padding pixels.
 */
fun RectF.adjust(factor: Float, padding: Float) {
    scaleBy(factor)
    // Scaling comes first: a width of 100 at 0.8 with padding 5 gives 70.
    inset(padding, padding)
}

/**
 * Cuts the longer side so the rect becomes a square about the same centre, e.g. for a circle.
 */
fun RectF.offset() {
    // A 100 by 60 rect centred at (50, 30) becomes (20, 0, 80, 60).
    val half = min(width(), height()) / 2f
    val cx = centerX()
    val cy = centerY()
    set(cx - half, cy - half, cx + half, cy + half)
}
