/*
 * Provides a base view that pulses a background alpha while content loads and holds an error for
 * display. setLoading starts or cancels a ValueAnimator whose updates write bgAlpha and request a
 * redraw. showError ends any loading before it flags the error. Attaching and detaching the view
 * restart or cancel the animator to match contentLoading. Shared paints, a path and scratch rects
 * are exposed so subclasses draw with them, and wrapText splits a string into lines for a given
 * pixel width.
 */
package app.widget2

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import app.font.FontProvider
import kotlin.random.Random
import ui.ripple.ThemedView

open class LoadingView : ThemedView {

    /**
     * Set only by setLoading; onAttachedToWindow reads it to decide whether to restart the
     * animation.
     */
    internal var contentLoading: Boolean = false
    internal var widgetError: Boolean = false
    /**
     * Last error passed to showError; setLoading clears widgetError but leaves this value in
     * place.
     */
    internal var error: GraphicWidgetError? = null
    private var flashing: Boolean = false
    /**
     * Current background alpha, held at 0x15 when idle and animated between 0x15 and 0x3d while
     * loading.
     */
    var bgAlpha: Int = 0
    private val borderPaint: Paint
    val textPaint: Paint
    val basePaint: Paint
    val basePath: Path = Path()
    val imagePainter: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val animator: ValueAnimator = ValueAnimator()
    /**
     * Scratch rectangle that subclasses lay out in; drawBorder outlines whatever it holds at the
     * time of the call.
     */
    val baseRectF: RectF = RectF()
    val tempRect: Rect = Rect()
    val srcRect: Rect = Rect()
    val dstRect: Rect = Rect()

    init {
        // Initialize paint objects in init block
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2.0f
            textAlign = Paint.Align.CENTER
            color = 0xff0000
            typeface = FontProvider.getInstance().getTypeface(context)
        }
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            strokeWidth = 2.0f
            textAlign = Paint.Align.CENTER
            color = Color.WHITE
            typeface = FontProvider.getInstance().getTypeface(context)
        }
        basePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = 2.0f
            textAlign = Paint.Align.CENTER
            color = Color.BLACK
            typeface = FontProvider.getInstance().getTypeface(context)
        }
        bgAlpha = 0x15

        setupAnimator()
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0) {
        setupAnimator()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Configures the animator without values; setLoading supplies the ALPHA holder before each
     * start, so the update listener finds that property.
     */
    private fun setupAnimator() {
        animator.duration = 1000
        animator.repeatCount = ValueAnimator.INFINITE
        animator.repeatMode = ValueAnimator.REVERSE
        // Adds a random start delay of 0 to 9 ms.
        animator.startDelay = Random.nextLong(10)

        animator.addUpdateListener { valueAnimator: ValueAnimator ->
            bgAlpha = valueAnimator.getAnimatedValue("ALPHA") as Int
            // postInvalidate is used so the redraw request is valid from any thread.
            postInvalidate()
        }

        // Resets bgAlpha to the idle 0x15 whenever the animation starts, is cancelled or ends.
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                bgAlpha = 0x15
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                bgAlpha = 0x15
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                bgAlpha = 0x15
            }
        })
    }

    private fun pickRandomBorderColor() {
        // Red stays at 0xff while green and blue are each drawn from 0 to 199.
        borderPaint.color = Color.argb(0xff, 0xff, (Math.random() * 200.0).toInt(), (Math.random() * 200.0).toInt())
    }

    /**
     * Outlines baseRectF in a new random color on each call, and only while flashing is set.
     */
    fun drawBorder(canvas: Canvas) {
        if (flashing) {
            pickRandomBorderColor()
            canvas.drawRect(baseRectF, borderPaint)
        }
    }

    fun setLoading(loading: Boolean) {
        // Because this clears widgetError, showError must set its flag after calling here.
        widgetError = false

        if (loading) {
            contentLoading = true
            // Pulses alpha from 0x15 to 0x3d and back, one second each way, repeating until
            // cancelled.
            animator.setValues(PropertyValuesHolder.ofInt("ALPHA", 0x15, 0x3d))
            animator.start()
        } else {
            contentLoading = false
            // Cancelling fires the cancel listener; bgAlpha is also reset here and a redraw is
            // posted so the idle alpha shows at once.
            animator.cancel()
            bgAlpha = 0x15
            postInvalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resumes the pulse on reattachment if loading was still on when the view was detached.
        if (contentLoading && !animator.isStarted) animator.start()
    }

    override fun onDetachedFromWindow() {
        // Stops the infinite animation so it does not keep posting redraws for a detached view.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    fun showError(graphicWidgetError: GraphicWidgetError) {
        // Ends any pulse first; this also clears widgetError, which is why the flag is set
        // afterwards.
        if (contentLoading) {
            setLoading(false)
        }

        widgetError = true
        error = graphicWidgetError
        postInvalidate()
    }

    /**
     * Splits text into lines by estimating a per-character width from the whole string, so lines
     * are sized by character count rather than measured pixels. Example: a 15-character "hello
     * world foo" measuring 150 px with maxWidth 60 gives a limit of 6 and the lines hello, world
     * and foo. Empty text, or a maxWidth of zero or less, returns the text as a single line.
     */
    fun wrapText(text: String, paint: Paint, maxWidth: Float): List<String> {
        var remaining = text
        val lines = mutableListOf<String>()
        val measure = paint.measureText(remaining)

        if (maxWidth > 0.0f && measure > maxWidth) {
            val charWidth = measure / remaining.length
            val limit = (maxWidth / charWidth).toInt()
            while (remaining.length > limit) {
                var breakIndex = limit
                // Walks back from the limit to the nearest blank character so the break falls
                // between words.
                while (breakIndex >= 0 && !remaining.substring(breakIndex, breakIndex + 1).isBlank()) {
                    breakIndex--
                }
                // No usable space before the limit: break the word at the limit
                if (breakIndex <= 0) {
                    // maxOf keeps at least one character per line when the limit is 0, so
                    // remaining shrinks on every pass.
                    breakIndex = maxOf(limit, 1)
                }

                lines.add(remaining.substring(0, breakIndex).trim())
                remaining = remaining.substring(breakIndex, remaining.length)
            }

            // Drops the leading space left by the last break before the final line is added.
            remaining = remaining.trim()
        }

        lines.add(remaining)
        return lines
    }

    companion object
}
