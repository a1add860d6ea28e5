package com.talmelio.v4.basecal.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import fonts.FontProvider
import app.ui.DensityUtils
import ui.ripple.RippleView

/**
 * Link label: the title is followed by an open-link icon, and touchRect is kept equal to the label
 * bounds.
 */
class PageLinkLabel @JvmOverloads constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0)
	: RippleView(context, attrs, defStyleAttr) {

	var givenHeight: Int = 0
	private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
	private val path = Path()

	var title: String = ""
		set(value) {
			field = value
			updateLayoutSize()
			requestLayout()
			invalidate()
		}

	private val labelRect = RectF(0f, 0f, 0f, 0f)
	private val textBounds = Rect()

	init {
		paint.style = Paint.Style.FILL
		paint.textAlign = Paint.Align.CENTER
		paint.color = 0x61e0e0e0
		paint.typeface = FontProvider.getInstance().getTypeface(context)
		readAttributes(context, attrs, defStyleAttr)
	}

	private fun readAttributes(context: Context, attrs: AttributeSet, defStyle: Int) {
		val layoutAttrs = intArrayOf(android.R.attr.layout_height)
		val typedArray = context.obtainStyledAttributes(attrs, layoutAttrs)
		givenHeight = DensityUtils.dpToPx(context.resources, 36).toInt()
		// The 36dp default applies only when layout_height is absent. match_parent and
		// wrap_content come back as their negative constants.
		givenHeight = typedArray.getLayoutDimension(0, givenHeight)
		typedArray.recycle()
	}

	fun updateLayoutSize() {
		paint.getTextBounds(title, 0, title.length, textBounds)
		// Text size is the height divided by 1.618, so a 108px height gives about 66.7px.
		paint.textSize = (givenHeight / 1.618).toFloat()
		paint.color = 0x61e0e0e0
		val pad = DensityUtils.dpToPx(resources, 6)
		val textWidth = (textBounds.width() + (6 * pad))
		// Width = text + 6 pads + one height. For example, text 100px, pad 18px and height 108px
		// give 316px.
		labelRect.set(0f, 0f, (textWidth + (givenHeight)), givenHeight.toFloat())
		touchRect.set(labelRect)
	}

	override fun onDraw(canvas: Canvas?) {
		super.onDraw(canvas)

		if (canvas != null) {
			paint.getTextBounds(title, 0, title.length, textBounds)
			// Drawing uses the measured view height, not givenHeight, to size the text.
			paint.textSize = (height / 1.618).toFloat()
			paint.color = 0x61e0e0e0

			val givenH = givenHeight.toFloat()
			val pad = DensityUtils.dpToPx(resources, 6)
			val textWidth = (textBounds.width() + (3 * pad))
			labelRect.set(0f, 0f, width.toFloat(), height.toFloat())
			touchRect.set(labelRect)
			paint.strokeWidth = 1f

			paint.style = Paint.Style.FILL
			paint.color = 0xFF03A9F4.toInt()
			labelRect.set(0f, 0f, width.toFloat(), height.toFloat())

			// With centre alignment, the text sits givenH/8 left of the middle, moved back right
			// by pad/2.
			val textX = ((width / 2) - (givenH / 8))
			val textY = labelRect.top + labelRect.height() / 2
			// Dropping the baseline by a quarter of the text size roughly centres the glyphs
			// vertically.
			canvas.drawText(title, textX + pad / 2, textY + (paint.textSize / 4), paint)

			val arrowHeight = 0.3f * givenH
			val arrowLeft = ((width / 2) - (textWidth + (givenH)) / 2) + textBounds.width() + (4 * pad) + (givenH - arrowHeight) / 2
			val arrowTop = height / 3f
			paint.style = Paint.Style.STROKE
			paint.strokeWidth = 3f
			path.reset()
			path.moveTo(arrowLeft, arrowTop)
			path.lineTo(arrowLeft + arrowHeight, height / 2f)
			path.lineTo(arrowLeft, height - arrowTop)

			// open-link icon: an open box with a diagonal arrow out of its corner
			val iconSize = arrowHeight * 1.2f
			val iconLeft = arrowLeft + iconSize
			val iconRight = iconLeft - iconSize / 2f
			val iconTop = arrowTop
			val iconBottom = iconTop + iconSize
			path.reset()
			path.moveTo(iconRight, iconTop)
			path.lineTo(arrowLeft, iconTop)
			path.lineTo(arrowLeft, iconBottom)
			path.lineTo(iconLeft, iconBottom)
			path.lineTo(iconLeft, iconTop + iconSize / 2f)

			canvas.drawPath(path, paint)

			path.reset()
			// The arrowhead corner sits a quarter of iconSize above and right of the box's
			// top-right corner.
			val iconRaisedTop = (iconTop - iconSize / 4f)
			path.moveTo(iconRight, iconRaisedTop)
			path.lineTo(iconLeft + iconSize / 4f, iconRaisedTop)
			path.lineTo(iconLeft + iconSize / 4f, iconTop + iconSize / 2f)

			canvas.drawPath(path, paint)

			path.reset()
			path.moveTo(iconLeft + iconSize / 4f, iconRaisedTop)
			path.lineTo(arrowLeft + iconSize / 4f, iconBottom - iconSize / 4f)

			canvas.drawPath(path, paint)
			paint.style = Paint.Style.FILL

			// The ripple is drawn last so it covers the text and icon.
			drawRipple(canvas)
		}
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		// Recomputes the label and touch size after each measure, based on givenHeight.
		updateLayoutSize()
	}
}
