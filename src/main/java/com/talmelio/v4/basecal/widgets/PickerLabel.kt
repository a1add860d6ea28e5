/*
 * Draws a dropdown-style label: a rounded filled box, centered text and a downward triangle, with
 * the ripple on top. The height comes from layout_height or 36 dp, and the text and fill colors
 * come from the PickerLabel styleable. Setting text writes the measured width and height straight
 * into layoutParams, so the view resizes to fit. setEnabled relays out and redraws so the text
 * color follows the enabled state.
 */
package com.talmelio.v4.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import app.font.FontProvider
import app.resources.StyleableIds
import app.ui.DensityUtils
import ui.ripple.RippleView

open class PickerLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0)
	: RippleView(context, attrs, defStyleAttr) {

	var givenHeight: Int = 0
	private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val path = Path()

	var text: String = ""
		set(value) {
			field = value
			updateLayoutSize()
			requestLayout()
			invalidate()
		}

	private val labelRect = RectF(0f, 0f, 0f, 0f)
	private val textBounds = Rect()

	private var textColor = 0xFF212121.toInt()
	private var fillColor = 0x61e0e0e0

	init {
		paint.style = Paint.Style.FILL
		paint.textAlign = Paint.Align.CENTER
		paint.color = fillColor
		paint.typeface = FontProvider.getInstance().getTypeface(context)
		readAttributes(context, attrs, defStyleAttr)
	}

	private fun updateLayoutSize() {
		val givenH = givenHeight
		// The text size is set before getTextBounds so the bounds match the drawn size.
		paint.textSize = givenH / 1.618f
		paint.getTextBounds(text, 0, text.length, textBounds)
		val pad = DensityUtils.dpToPx(resources, 6)
		val textWidth = (textBounds.width() + (3 * pad))
		// The width is the text plus three pads plus one height: 100 px of text, an 18 px pad and
		// a height of 108 give 262 px.
		labelRect.set(0f, 0f, (textWidth + (givenH)), givenH.toFloat())
		touchRect.set(labelRect)

		layoutParams.width = labelRect.width().toInt()
		layoutParams.height = givenH
	}

	private fun readAttributes(context: Context, attrs: AttributeSet, defStyle: Int) {
		val layoutAttrs = intArrayOf(android.R.attr.layout_height)
		val typedArray = context.obtainStyledAttributes(attrs, StyleableIds.PickerLabel, defStyle, 0)
		val layoutTypedArray = context.obtainStyledAttributes(attrs, layoutAttrs)

		givenHeight = DensityUtils.dpToPx(context.resources, 36).toInt()
		// match_parent and wrap_content come back as negative constants, so takeIf falls back to
		// 36 dp for them.
		givenHeight = layoutTypedArray.getLayoutDimension(0, givenHeight).takeIf { it >= 0 } ?: givenHeight
		textColor = typedArray.getColor(StyleableIds.textColor, 0xFF212121.toInt())
		fillColor = typedArray.getColor(StyleableIds.fillColor, 0x61e0e0e0)

		layoutTypedArray.recycle()
		typedArray.recycle()
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)

		if (canvas != null) {
			paint.getTextBounds(text, 0, text.length, textBounds)
			paint.textSize = (height / 1.618).toFloat()
			paint.color = fillColor

			val givenH = givenHeight.toFloat()
			val pad = DensityUtils.dpToPx(resources, 6)
			val textWidth = (textBounds.width() + (3 * pad))
			labelRect.set(0f, 0f, width.toFloat(), height.toFloat())
			touchRect.set(labelRect)

			val cornerRadius = givenH / 3f
			canvas.drawRoundRect(labelRect, cornerRadius, cornerRadius, paint)

			paint.color = if (isEnabled) textColor else 0x42212121
			// The text is centered and shifted left by half the height to leave room for the
			// arrow, with its baseline a quarter of the text size below the middle.
			canvas.drawText(text, (width/2) - (givenH/2) + (pad / 2), labelRect.top + labelRect.height() / 2 + paint.textSize / 4, paint)

			val arrowHeight = (0.5 * givenH).toFloat()
			// The left edge of the centered text-plus-height block, plus textWidth, puts the arrow
			// in the trailing slot one height wide, centered there by (givenH − arrowHeight)/2.
			val arrowLeft = ((width/2) - (textWidth + (givenH)) / 2) + textBounds.width() + (3 * pad) + (givenH - arrowHeight) / 2
			val arrowTop = height/3f
			path.reset()
			path.moveTo(arrowLeft, arrowTop)
			path.lineTo(arrowLeft + arrowHeight, arrowTop)
			// The triangle is half the height wide and runs from one third of the height down to
			// its apex at two thirds.
			path.lineTo(arrowLeft + arrowHeight / 2f, height - arrowTop)
			path.close()

			canvas.drawPath(path, paint)
			drawRipple(canvas)
		}
	}

	override fun setEnabled(enabled: Boolean) {
		super.setEnabled(enabled)
		// The relayout and redraw pick up the disabled text color.
		requestLayout()
		invalidate()
	}
}
