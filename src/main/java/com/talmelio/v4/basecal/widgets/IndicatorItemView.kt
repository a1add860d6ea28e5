/*
 * Draws a loading placeholder: a gray background, three dots in a row and a thin line at the
 * bottom edge. An infinite, reversing ValueAnimator drives the dot scale and the background alpha,
 * and each update stores both values and redraws. Callers start it with startAnimation. It stops
 * on detach and restarts on reattach if it was running.
 */
package com.talmelio.v4.basecal.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import app.ui.DensityUtils
import ui.ripple.ThemedView

/* Pulsing three-dot placeholder */
class IndicatorItemView @JvmOverloads constructor(context: Context, attr: AttributeSet, defStyle: Int = 0) : ThemedView(context, attr, defStyle) {
	var linearGradient: LinearGradient? = null
	var shader: Shader? = null
	val gradColors = intArrayOf(
		0x15e0e0e0,
		0x619e9e9e
	)

	private fun backgroundColor(alpha: Int, dark: Boolean): Int {
		// Uses gray level 66 when dark is set and 189 otherwise, with the given alpha.
		val col = if (dark) 66 else 189
		return Color.argb(alpha, col, col, col)
	}

	val paint = Paint(Paint.ANTI_ALIAS_FLAG)
	val rect = RectF(0f, 0f, 0f, 0f)
	var backAlpha = 100
	var dotRad = 24f
	var growRad = 0.75f

	private val animator = ValueAnimator()
	private var resumeOnAttach = false

	init {
		init(context, attr, defStyle)
	}

	companion object

	private class RepeatListener : AnimatorListenerAdapter() {
		override fun onAnimationRepeat(animation: Animator) {
			super.onAnimationRepeat(animation)
		}
	}

	private fun init(context: Context, attr: AttributeSet, defStyle: Int) {
		// The base dot radius is 6 dp in pixels, and the drawn radius is this value times growRad.
		dotRad = DensityUtils.dpToPx(context.resources, 6)
		animator.duration = 700
		animator.addUpdateListener { this.onAnimationUpdate(it) }
		animator.addListener(RepeatListener())
		// Over 700 ms the dot scale goes from 0.75 to 1.0 while the alpha falls from 175 to 100,
		// then REVERSE plays it back.
		animator.setValues(
			PropertyValuesHolder.ofFloat("DOTRAD", 0.75f, 1.0f),
			PropertyValuesHolder.ofInt("ALPHA", 175, 100)
		)
		animator.repeatMode = ValueAnimator.REVERSE
		animator.repeatCount = ValueAnimator.INFINITE
	}

	private fun onAnimationUpdate(animation: ValueAnimator) {
		backAlpha = animation.getAnimatedValue("ALPHA") as Int
		growRad = animation.getAnimatedValue("DOTRAD") as Float
		postInvalidate()
	}

	fun startAnimation() {
		animator.cancel()
		// A random delay of 0–100 ms staggers indicators that start at the same moment; cancelling
		// first makes a repeat call restart from the beginning.
		animator.startDelay = (0..100).random().toLong()
		animator.start()
	}

	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		if (resumeOnAttach) {
			resumeOnAttach = false
			startAnimation()
		}
	}

	override fun onDetachedFromWindow() {
		// Remembers whether the animation was running, so onAttachedToWindow can restart it.
		resumeOnAttach = animator.isStarted
		animator.cancel()
		super.onDetachedFromWindow()
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)

		val cx = width / 2f
		val cy = height / 2f

		if (canvas != null) {
			paint.style = Paint.Style.FILL
			canvas.drawColor(backgroundColor(backAlpha, dark))

			paint.color = if (dark) 0x619e9e9e else 0x21616161
			val rad = dotRad * growRad
			canvas.drawCircle(cx, cy, rad, paint)
			// The side dots sit 3 radii from the center. For example, dotRad 18 px puts them 54 px
			// to either side, each drawn at a radius of 13.5 to 18 px.
			canvas.drawCircle(cx + (3 * dotRad), cy, rad, paint)
			canvas.drawCircle(cx - (3 * dotRad), cy, rad, paint)

			paint.style = Paint.Style.STROKE
			paint.strokeWidth = 2f
			paint.color = if (!dark) 0x21616161 else 0x619e9e9e
			canvas.drawLine(0f, height.toFloat(), width.toFloat(), height.toFloat(), paint)
		}
	}
}
