/*
 * Draws a grid of app cells and turns taps on them into calls to tapListener. setAdapter must run
 * first: it builds CellSpecs from the view width and item count and sets the layout height, and
 * onSizeChanged rebuilds the specs when the width changes. onDraw passes each item to drawCell,
 * which draws an oval, a reward ring and a lock for non-premium users, a tinted icon and a wrapped
 * label. A tap goes from the GestureDetector to indexAt; on an enabled cell it starts a 400 ms
 * alpha pulse, and dispatchTap notifies the listener only when that pulse ends. The Paint, Rect
 * and RectF fields are shared by all cells, so each drawing step sets the style and color it
 * needs.
 */
package com.talmelio.v5.basecal.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import app.font.FontProvider
import app.hijri2.ThumbnailCache
import app.tornevel.FeatureLauncher
import app.tornevel.RewardCounter
import ui.ripple.ThemedView
import app.ui.DensityUtils
import app.widget2.AppGridAdapter
import app.widget2.CellSpecs
import app.widget2.TapListener

class AppGridView : ThemedView {
  // app tap listener
  var tapListener: TapListener? = null

  /**
   * Supplies the app ids (actionMappings), their count and per-id enabled and locked states. It
   * stays null until setAdapter runs.
   */
  private var gridAdapter: AppGridAdapter? = null
  /**
   * Read from layout_height in initAttributes. It is 36 dp in pixels when the attribute is absent,
   * or the MATCH_PARENT/WRAP_CONTENT constant when the XML uses one.
   */
  var givenHeight: Int = 0
  private lateinit var mDetector: GestureDetector
  /**
   * SRC_IN keeps each icon pixel's alpha and replaces its color, so these filters turn icons into
   * flat single-color shapes.
   */
  private val whiteFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
  private val grayFilter = PorterDuffColorFilter(0xFF9E9E9E.toInt(), PorterDuff.Mode.SRC_IN)
  /**
   * Translucent gray for the icon and label of disabled cells. pickColor and pickFilter choose the
   * dark-theme variant when the theme flag is set.
   */
  private val lightColor = 0x96BDBDBD.toInt()
  private val darkColor = 0x48BDBDBD.toInt()
  private val lightFilter = PorterDuffColorFilter(lightColor, PorterDuff.Mode.SRC_IN)
  private val darkFilter = PorterDuffColorFilter(darkColor, PorterDuff.Mode.SRC_IN)
  private val darkTextColor = 0xFF9E9E9E.toInt()
  private val lightTextColor = Color.WHITE

  /**
   * When true, drawCell skips the reward ring and the lock overlay.
   */
  private var premium = false

  // premium user
  var premiumUser: Boolean
    get() = premium
    set(value) {
      premium = value
    }

  /**
   * Geometry shared by drawing, hit-testing and height calculation. While it is null, onDraw draws
   * nothing and indexAt returns -1.
   */
  var cellSpecs: CellSpecs? = null
  private fun pickColor(darkTheme: Boolean): Int {
    return if (darkTheme) darkColor else lightColor
  }

  private fun pickFilter(darkTheme: Boolean): ColorFilter {
    return if (darkTheme) darkFilter else lightFilter
  }

  /**
   * The cell being pulsed, or -1. onSingleTap sets it, and the end of the animation reads it and
   * clears it.
   */
  private var selectedIndex = -1
  private val alphaAnimator = ValueAnimator()
  /**
   * Fill alpha of the pulsed cell's oval. The idle value 21 matches the resting fill of every
   * other cell.
   */
  private var highlightAlpha = 21

  /**
   * Values are set on each start, while the listeners are added only once in setupAnimator. The
   * alpha falls from 144 to 21 over 400 ms.
   */
  private fun startPulse() {
    alphaAnimator.setValues(
      PropertyValuesHolder.ofInt("ALPHA", 144, 21)
    )
    alphaAnimator.start()
  }

  /**
   * One paint draws the ovals, ring, lock and labels, so every use sets the style and color again
   * after the previous cell or step changed them.
   */
  private val strokePaint =
    Paint(Paint.ANTI_ALIAS_FLAG).also { p ->
      p.strokeWidth = 2f
      p.style = Paint.Style.STROKE
      p.textAlign = Paint.Align.CENTER
      p.color = Color.BLACK
      p.typeface = FontProvider.getInstance().getTypeface(context)
    }
  private val iconPaint = Paint(Paint.ANTI_ALIAS_FLAG).also { p -> p.color = Color.WHITE }
  private val cellRect = Rect()
  private val ovalRect = RectF()

  private val bitmapSrcRect = Rect()
  private val bitmapDstRect = Rect()

  constructor(context: Context, attrs: AttributeSet) : this(context, attrs, 0)

  constructor(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int
  ) : super(context, attrs, defStyle) {
    initAttributes(context, attrs, defStyle)
  }

  /**
   * Draws item i at column i % colCount and row i / colCount. The left edge is inset by extraPad/2
   * and the right edge is not. With gridPadLeft 108, boxWidth 288, extraPad 44 and col 1, left =
   * 418, right = 684 and width = 266. The oval is that box shrunk by cellPad on every side.
   */
  private fun drawCell(canvas: Canvas, specs: CellSpecs, i: Int, colCount: Int) {
    val position = i
    val actionsList = gridAdapter?.actionMappings

    val appId = if (actionsList != null) actionsList[position] else -1
    // A missing adapter or state source counts as enabled here, while dispatchTap treats the same
    // case as not enabled.
    val acceptsState = gridAdapter?.actionStates?.isEnabled(appId) != false
    val row = position / colCount
    val col = position % colCount
    // The row pitch is taller than the box because each row also holds the label area.
    val rowHeight = cellHeight(specs)
    strokePaint.style = Paint.Style.STROKE
    strokePaint.color = Color.BLACK
    val left = specs.gridPadLeft.toInt() + (col * specs.boxWidth) + (specs.extraPad / 2.0F).toInt()
    val right = specs.gridPadLeft.toInt() + specs.boxWidth + (col * specs.boxWidth)
    val width = right - left
    val top = specs.gridPadTop.toInt() + row * rowHeight + (specs.extraPad / 2.0F).toInt()
    val bottom = specs.gridPadTop.toInt() + row * rowHeight + specs.boxHeight
    val marginSum = specs.cellPad
    ovalRect.set(
      left.toFloat() + marginSum,
      top.toFloat() + marginSum,
      right.toFloat() - marginSum,
      bottom.toFloat() - marginSum
    )
    // Only the tapped cell uses the animated alpha, and only during the pulse. All other cells get
    // the fixed faint fill.
    if (animating && selectedIndex == position) {
      strokePaint.color = Color.argb(highlightAlpha, 255, 255, 255)
      strokePaint.style = Paint.Style.FILL
    } else {
      strokePaint.style = Paint.Style.FILL
      strokePaint.color = Color.argb(21, 255, 255, 255)
    }
    canvas.drawOval(ovalRect, strokePaint)
    if (!premium) {
      // Default items carry a 16-segment ring. Every segment is first drawn faint as a track, then
      // the first rewardsCount segments are redrawn bright. Segment c starts at 270° + c*22.5°,
      // running clockwise from the top, and each 20° arc is offset by 2.5° so gaps stay between
      // segments.
      if (FeatureLauncher.isDefaultItem(appId)) {
        strokePaint.style = Paint.Style.STROKE
        strokePaint.color = Color.argb(48, 255, 255, 255)
        // The stroke width is saved and restored because the label later uses the same paint.
        val oldStroke = strokePaint.strokeWidth
        strokePaint.strokeWidth = specs.cellPad / 5f
        val rewardsCount = RewardCounter.getRewardCount(context)
        repeat(16) { c ->
          canvas.save()
          canvas.rotate(270f + (c * 22.5F), ovalRect.centerX(), ovalRect.centerY())
          canvas.drawArc(ovalRect, 2.5f, 20f, false, strokePaint)
          canvas.restore()
        }
        strokePaint.color = Color.argb(210, 255, 255, 255)
        repeat(rewardsCount) {
          canvas.save()
          canvas.rotate(270f + (it * 22.5F), ovalRect.centerX(), ovalRect.centerY())
          canvas.drawArc(ovalRect, 2.5f, 20f, false, strokePaint)
          canvas.restore()
        }
        strokePaint.strokeWidth = oldStroke
      }

      // Draws a lock on enabled cells when there are no rewards and the cell is locked. A null
      // state source also counts as locked.
      if (acceptsState && !RewardCounter.hasRewards(context) && (gridAdapter?.actionStates?.isLocked(appId) != false)) {
        strokePaint.style = Paint.Style.FILL
        // The lock is centered horizontally, cellPad above the box bottom. With cellPad 30, r =
        // 12, so the body is a 28 × 24 rect and the shackle oval rises 12 px above the body.
        val cx = (left + width / 2).toFloat()
        val cy = (bottom - specs.cellPad).toFloat()
        val r = specs.cellPad / 2.5f
        strokePaint.color = if (acceptsState) Color.WHITE else pickColor(dark)
        // lock body
        ovalRect.set(cx-r-2, cy-r, cx+r+2, cy+r)
        canvas.drawRoundRect(ovalRect, r/4, r/4, strokePaint)
        // lock shackle
        strokePaint.style = Paint.Style.STROKE
        ovalRect.set(cx-r+r/4, cy-2*r, cx+r-r/4, cy)
        canvas.drawOval(ovalRect, strokePaint)
      }
    }

    strokePaint.style = Paint.Style.FILL
    strokePaint.color = Color.argb(21, 255, 255, 255)

    val iconSizeUnscaled = (width * 0.75F)
    // The icon is requested at three quarters of the box width. A null bitmap (no mapping or no
    // icon resource) throws here, so every item needs an icon.
    val appIcon = loadIcon(position, iconSizeUnscaled.toInt())!!

    bitmapSrcRect.set(
      0,
      0,
      appIcon.width,
      appIcon.height
    )

    // The bitmap goes into a centered square half that size. A width of 266 requests 199 px and
    // gives a half-side of (199.5*0.5/2).toInt() = 49, so the square is 98 px.
    bitmapDstRect.set(
      left + (width / 2) - (iconSizeUnscaled * 0.5 / 2).toInt(),
      (top + ((bottom - top) / 2)) - (iconSizeUnscaled * 0.5 / 2).toInt(),
      left + (width / 2) + (iconSizeUnscaled * 0.5 / 2).toInt(),
      (top + ((bottom - top) / 2)) + (iconSizeUnscaled * 0.5 / 2).toInt()
    )

    iconPaint.colorFilter = if (dark)
      grayFilter
    else
      whiteFilter

    // Disabled cells replace the theme tint with the translucent gray.
    if (!acceptsState)
      iconPaint.colorFilter = pickFilter(dark)

    canvas.drawBitmap(
      appIcon, bitmapSrcRect,
      bitmapDstRect, iconPaint
    )

    val label = FeatureLauncher.getTitle(appId, context)
    if (label != null) {
      strokePaint.color = if (dark)
        darkTextColor
      else
        lightTextColor
      if (!acceptsState)
        strokePaint.color = pickColor(dark)
      strokePaint.textAlign = Paint.Align.CENTER
      strokePaint.textSize = specs.textHeight.toFloat()
      // Lines are stacked textHeight apart. The first baseline lies textHeight + 2*textTopPad
      // below the box bottom, centered at left + boxWidth/2.
      val splits = wrapText(label, strokePaint, specs.textSpaceWidth)
      var baseY = bottom.toFloat() + specs.textHeight + specs.textTopPad
      splits.forEachIndexed { i, str ->
        canvas.drawText(
          str, (specs.boxWidth / 2 + left).toFloat(), specs.textTopPad +
             baseY + specs.textHeight * i, strokePaint
        )
      }
    }
  }

  /**
   * Full row pitch: the box plus the label space, with textTopPad above and below it. Drawing,
   * hit-testing and setAdapter all use this same value.
   */
  private fun cellHeight(c: CellSpecs): Int {
    return c.boxHeight + (c.textTopPad * 2) + c.textSpaceHeight
  }

  /**
   * Maps a touch to an item index, or -1. The column is (x - gridPadLeft) / boxWidth, so x 500
   * with pad 108 and box 288 gives column 1. The row is y divided by the row pitch. A hit counts
   * only inside that cell's box, inset by extraPad/2 on the left and top, so touches on the label
   * area return -1.
   */
  private fun indexAt(e: MotionEvent): Int {
    val x = e.x
    val y = e.y
    if (cellSpecs != null &&
      x > (cellSpecs?.gridPadLeft ?: 0F) &&
      y > (cellSpecs?.gridPadTop ?: 0F) &&
      x < (width - (cellSpecs?.gridPadLeft ?: 0F))
    ) {
      val col = (((x - (cellSpecs?.gridPadLeft ?: 0F)) / (cellSpecs?.boxWidth ?: 0)).toInt())
      val cellHeight = cellHeight(cellSpecs!!)
      val cellWidth = cellSpecs!!.boxWidth
      val colCount = cellSpecs!!.colCount
      val row = (y / (cellHeight)).toInt()
      var position = -1
      if (col < colCount) {
        position = (row) * colCount + col
      }
      // A column beyond colCount leaves position at -1, and -1 is then the result whether or not
      // the bounds test passes.
      if (position < (gridAdapter?.actionCount ?: 0)) {
        val left = ((cellSpecs?.gridPadLeft ?: 0F).toInt() + col * (cellWidth))
        val top = (cellSpecs?.gridPadTop ?: 0F).toInt() + row * cellHeight + ((cellSpecs?.extraPad
          ?: 0F) / 2.0F).toInt().toFloat()
        val bottom = (cellSpecs?.gridPadTop ?: 0F).toInt() + row * cellHeight + (cellSpecs?.boxHeight
          ?: 0)
        if ((x > (left + (cellSpecs?.extraPad ?: 0F) / 2.0F).toInt()) &&
          (x < (left + cellWidth)) &&
          (y > top) &&
          (y < bottom)
        ) return position
      }
    }
    return -1
  }

  private var animating = false

  /**
   * Called once from initAttributes, so the listeners are not stacked on each pulse.
   */
  private fun setupAnimator() {
    alphaAnimator.duration = 400L
    alphaAnimator.addUpdateListener { a ->
      highlightAlpha = a.getAnimatedValue("ALPHA") as Int
      postInvalidate()
    }
    alphaAnimator.addListener(
      object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          animating = false
          // The index is copied before it is cleared so the tap goes to the cell that pulsed, and
          // all pulse state is reset before the listener runs.
          val c = selectedIndex
          selectedIndex = -1
          highlightAlpha = 21
          dispatchTap(c)
        }

        override fun onAnimationStart(animation: Animator) {
          super.onAnimationStart(animation)
          animating = true
          // This value holds until the first update supplies the animated alpha.
          highlightAlpha = 96
        }
      }
    )
  }

  private fun initAttributes(
    context: Context,
    attrs: AttributeSet,
    defStyle: Int
  ) {
    // Index 0 of the result is layout_height, the first attribute in the array.
    val a = context.obtainStyledAttributes(
      attrs,
      intArrayOf(
        android.R.attr.layout_height,
        android.R.attr.layout_width
      )
    )
    givenHeight = a.getLayoutDimension(
      0,
      DensityUtils.dpToPx(context.resources, 36).toInt()
    )
    // A TypedArray must be recycled after use.
    a.recycle()
    setupAnimator()
    mDetector = GestureDetector(
      context,
      object : GestureDetector.OnGestureListener {
        // Returning true from onDown lets the detector receive the rest of the gesture, so
        // onSingleTapUp can fire.
        override fun onDown(e: MotionEvent): Boolean {
          return true
        }

        override fun onShowPress(e: MotionEvent) {
          // no-op
        }

        // Taps are handled on finger-up, without waiting to rule out a double tap.
        override fun onSingleTapUp(e: MotionEvent): Boolean {
          return onSingleTap(e)
        }

        override fun onLongPress(e: MotionEvent) {
          // no-op
        }

        // Scrolls and flings are reported as consumed, so onTouchEvent does not pass them to the
        // superclass.
        override fun onScroll(
          e1: MotionEvent,
          e2: MotionEvent,
          distanceX: Float,
          distanceY: Float
        ): Boolean {
          return true
        }

        override fun onFling(
          e1: MotionEvent,
          e2: MotionEvent,
          velocityX: Float,
          velocityY: Float
        ): Boolean {
          return true
        }
      }
    )
  }

  /**
   * Looks up the icon resource for the position's app id and fetches a size × size bitmap from
   * ThumbnailCache. It returns null when the adapter, the id or the resource is missing.
   */
  private fun loadIcon(
    position: Int,
    size: Int
  ): Bitmap? {
    val ids = gridAdapter?.actionMappings
    val appId = ids?.get(position)
    return if (appId != null) {
      val res = FeatureLauncher.getIconResId(appId)
      if (res != null) ThumbnailCache.getInstance().getBitmap(
        context, res, size, size
      ) else null
    } else {
      null
    }
  }

  /**
   * Estimates how many characters fit per line as the limit divided by the average character
   * width. A 20-character label measuring 400 px with a 240 px limit gives 20 px per character and
   * sizeHint 12, so it breaks at the last whitespace at or before index 12. Text that already fits
   * comes back as a single line.
   */
  private fun wrapText(
    txt: String, paint: Paint,
    widthLimitPix: Int
  ): List<String> {
    val result = mutableListOf<String>()
    if (paint.measureText(txt) > widthLimitPix) {
      val sizeHint = widthLimitPix / (paint.measureText(txt) / txt.length)
      var txtCopy = txt
      while (txtCopy.length > sizeHint) {
        var x = sizeHint.toInt()
        // The scan starts at index sizeHint, which the loop condition keeps below the length, so
        // substring(x, x+1) stays in range.
        while (x > 0 && txtCopy.substring(x, x + 1).isNotBlank())
          x--
        // no break point left: keep the rest as the last line
        if (x <= 0) break
        result += txtCopy.substring(0, x).trim()
        txtCopy = txtCopy.substring(x, txtCopy.length).trimStart()
      }
      result += txtCopy.trim()
    } else {
      result += txt
    }
    return result
  }

  /**
   * Runs only at the end of the pulse. The enabled state is checked again here, and a null adapter
   * or state source sends no tap.
   */
  private fun dispatchTap(i: Int) {
    val actionsList = gridAdapter?.actionMappings
    val appId = actionsList?.get(i) ?: -1

    val ok = gridAdapter?.actionStates?.isEnabled(appId)
    if (ok == true) tapListener?.onTap(appId)
  }

  /**
   * Draws items 0 until actionCount; before setAdapter has produced specs, nothing is drawn.
   */
  override fun onDraw(canvas: Canvas?) {
    super.onDraw(canvas)
    if (canvas == null) return
    cellSpecs?.let { specs ->
      val colCount = specs.colCount
      val itemCount = gridAdapter?.actionCount ?: 0
      for (i in 0 until itemCount) {
        drawCell(canvas, specs, i, colCount)
      }
      return
    }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // Specs depend on the view width, so they are rebuilt once the width is known or changes.
    if (w != oldw) gridAdapter?.let { setAdapter(it) }
  }

  /**
   * Events the detector consumes stop here; the rest reach the superclass.
   */
  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (mDetector.onTouchEvent(event)) return true
    return super.onTouchEvent(event)
  }

  /**
   * Starts the pulse for an enabled cell and returns true. It returns false for misses, disabled
   * cells, or while a pulse runs, so a second tap within the 400 ms is dropped.
   */
  fun onSingleTap(e: MotionEvent): Boolean {
    val position = indexAt(e)
    if (position != -1) {
      val actionsList = gridAdapter?.actionMappings
      val appId = if (actionsList != null) actionsList[position] else -1

      val ok = gridAdapter?.actionStates?.isEnabled(appId)
      if (ok == true) {
        if (animating || position < 0) return false
        selectedIndex = position
        startPulse()
        return true
      }
    }
    return false
  }

  /**
   * Converts fixed dp sizes to pixels and fits as many boxes as the width allows. With fewer items
   * than columns the row is centered: 1080 px, 288 px boxes and 2 items give shift (1080 - 576) /
   * 2 = 252. Otherwise shift equals pad.
   */
  private fun computeCellSpecs(
    screenWidth: Float,
    count: Int
  ): CellSpecs {
    val desiredWidth = 96
    val desiredPad = 12
    val desiredMargin = 3
    val desiredWidthSpace = 48
    val desiredExtraPad = 15
    val desiredTextHeight = 84
    val desiredWidthPix = DensityUtils.dpToPx(context.resources, desiredWidth)
    val desiredPadPix = DensityUtils.dpToPx(context.resources, desiredPad).toInt()
    val desiredMarginPix = DensityUtils.dpToPx(context.resources, desiredMargin).toInt()
    val desiredTextSpacePix =
      DensityUtils.dpToPx(context.resources, desiredWidthSpace).toInt()
    val desiredExtraPadPix = DensityUtils.dpToPx(context.resources, desiredExtraPad).toInt()
    val desiredTextHeightPix = DensityUtils.dpToPx(context.resources, desiredTextHeight).toInt()
    // pad is half the leftover width. Example: 1080 px wide with 288 px boxes gives 3 columns and
    // pad (1080 % 288) / 2 = 108.
    val pad = (screenWidth % desiredWidthPix / 2.0F)
    val columnCount: Int = ((screenWidth / desiredWidthPix)).toInt()
    var shift = 0.0f
    if (count < columnCount)
      shift = (screenWidth - desiredWidthPix * count) / 2.0F
    else shift = pad
    // Margins on both sides plus the box and the text space. At 3 px per dp this gives 9*2 + 288 +
    // 144 = 450.
    val cell = desiredMarginPix * 2 + desiredWidthPix + desiredTextSpacePix
    return CellSpecs(
      cell,
      desiredWidthPix.toInt(),
      desiredWidthPix.toInt(),
      desiredTextHeightPix,
      desiredTextSpacePix,
      desiredExtraPadPix,
      desiredMarginPix,
      columnCount,
      desiredPadPix,
      shift,
      pad, 0F
    )
  }

  /**
   * Uses the current width, so a call before layout (width 0) yields zero columns and leaves the
   * height unchanged; onSizeChanged calls it again once the width is set. When there are columns,
   * layoutParams must already exist.
   */
  fun setAdapter(gridAdapter: AppGridAdapter) {
    this.gridAdapter = gridAdapter
    cellSpecs = computeCellSpecs(
      width.toFloat(),
      this.gridAdapter?.actionCount ?: 0
    )
    cellSpecs?.apply {
      val colCount = cellSpecs!!.colCount
      var height = 0
      if (colCount > 0) {
        Log.d("APPGRID", "colCount after " + "adapter $colCount")
        val cellHeight = cellHeight(cellSpecs!!)
        val itemCount = this@AppGridView.gridAdapter?.actionCount ?: 0
        // The row count is itemCount / colCount rounded up: 7 items in 3 columns give 2 + 1 = 3
        // rows, so height = 3 * cellHeight + 2 * gridPadTop.
        height = ((itemCount / colCount)).toFloat().let {
          if (itemCount % colCount > 0) it + 1 else it
        }.let {
          it * cellHeight + (2 * cellSpecs!!.gridPadTop)
        }.toInt()
        layoutParams.height = height
        minimumHeight = height
      }
    }
    requestLayout()
  }

  companion object
}
