/*
 * Draws a square rounded tile with a blurred shadow, subtitle text below it and an icon or a
 * cycling image in its centre, and turns a tap into a ripple followed by a click. The constructor
 * reads XML attributes and sets up the ripple animator, then applies dark-theme colours and sets
 * up the pulse animator. onTouchEvent starts the ripple, the ripple's end listener calls
 * callOnClick, and onDraw paints from the shared fields the animators update. setImages fills the
 * image list; with more than one image, the pulse fades the image and moves to the next one on
 * each repeat.
 */
package com.talmelio.v2.basecal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import app.resources.StyleableAttrs;
import app.resources.ResourceIds;

import java.util.ArrayList;
import java.util.List;

import app.ui.DensityUtils;
import app.ui.ThemeColors;

import app.hijri2.ThumbnailCache;

import app.core.FirebaseHelper;

import app.font.FontProvider;

public class HomeButton extends View {

  private RectF bounds = new RectF();
  private Rect srcRect = new Rect();
  private Rect dstRect = new Rect();
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Bitmap iconBitmap;
  private int iconSize;
  /**
   * Filled only in onDraw, so isInside uses the screen width from the most recent draw.
   */
  DisplayMetrics metrics = new DisplayMetrics();
  private int normalColor;
  private int pressedColor;
  private int accentColor;
  private int iconResId;
  private String label = "";
  private String subtitle = "";
  private Rect textBounds = new Rect();
  private BlurMaskFilter blurFilter;

  private ValueAnimator rippleAnimator = new ValueAnimator();
  private float rippleRadius = 0;
  private float touchX = 0;
  private float touchY = 0;
  /**
   * True while the ripple runs; onDraw then uses the pressed colours, and onTouchEvent ignores new
   * touches.
   */
  private boolean pressed = false;
  private int rippleAlpha = 100;
  private ColorFilter normalFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
  private ColorFilter activeFilter = new PorterDuffColorFilter(0xFF9E9E9E, PorterDuff.Mode.SRC_IN);
  private float padding = 4.0f;
  private boolean darkTheme;
  /**
   * Set as bitmapPaint's colour; its alpha fades the cycling image in dark theme.
   */
  private int overlayColor = 0;

  public HomeButton(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    // readAttributes must run first, so the dark-theme colours set in initPulse replace the ones
    // read from XML.
    readAttributes(context, attributeSet, 0);
    initPulse(context);
  }

  private int pulseColor(int alpha) {
    if (darkTheme) {
      return Color.argb(alpha, 12, 12, 12);
    }
    return Color.argb(alpha, 33, 33, 33);
  }

  private int whiteAlpha(int alpha) {
    return Color.argb(alpha, 225, 225, 225);
  }

  private void initPulse(Context context) {
    ThemeColors themeColors = ThemeColors.getInstance();
    String themePackage = "com.talmelio.cal.theme.current.03";
    darkTheme = themeColors.isDarkTheme(context, themePackage);
    if (darkTheme) {
      accentColor = ThemeColors.grayOf(36);
      normalColor = ThemeColors.grayOf(180);
      pressedColor = ThemeColors.grayOf(150);
      activeFilter = new PorterDuffColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
    }
    // Each 4-second cycle moves ANIMPOS from 0 to 1 and repeats until cancelled.
    pulseAnimator.setDuration(4000L);
    pulseAnimator.setStartDelay(300L);
    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
    pulseAnimator.setValues(PropertyValuesHolder.ofFloat("ANIMPOS", 0.0f, 1.0f));
    pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float currentPosition = (float) animation.getAnimatedValue("ANIMPOS");
        // The alpha rises from 0 to 117 over the first quarter and falls from 117 to 0 over the
        // last quarter. In between it holds 0x75, which is 117. Example: at position 0.875 the
        // alpha is 117 - 0.5 * 117, or 58.
        if (currentPosition > 0.75f) {
          int alpha = (int) (117 - ((currentPosition - 0.75f) / 0.25f) * 117);
          overlayColor = pulseColor(alpha);
        } else if (currentPosition > 0 && currentPosition < 0.25f) {
          int alpha = (int) ((currentPosition / 0.25f) * 117);
          overlayColor = pulseColor(alpha);
        } else {
          overlayColor = darkTheme ? 0x75000000 : 0x75212121;
        }
        postInvalidate();
      }
    });
    pulseAnimator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
        // Each repeat shows the next image, wrapping back to the first.
        if (images != null) {
          imageIndex = (imageIndex + 1) % images.size();
          postInvalidate();
        }
      }

      @Override
      public void onAnimationEnd(Animator animation) {
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }
    });
  }

  private void startRipple(MotionEvent event) {
    touchX = event.getX();
    touchY = event.getY();
    // The radius grows from 0 to maxRadius * 8, which is the full view width, while the alpha
    // falls from 175 to 0.
    float maxRadius = getWidth() / 8f;
    rippleAnimator.setValues(PropertyValuesHolder.ofFloat("RADIUS", 0, maxRadius * 8),
        PropertyValuesHolder.ofInt("ALPHA", 175, 0));
    rippleAnimator.start();
  }

  /**
   * Uses the same tile square as onDraw, so only touches on the tile count, not on the text below
   * it.
   */
  private boolean isInside(MotionEvent event) {
    float x = event.getX();
    float y = event.getY();
    float size = getHeight();
    int screenWidthPx = metrics.widthPixels;
    float marginInPx = DensityUtils.dpToPx(getResources(), 32);
    float maxItemSizePx = (screenWidthPx - marginInPx) / 5;
    float itemSize = getWidth();
    if (itemSize < size) {
      size = itemSize;
    }
    if (size > maxItemSizePx) {
      size = maxItemSizePx;
    }
    float horCenter = getWidth() / 2;
    float verCenter = getHeight() / 2;
    return (x > horCenter - (size / 2)
        && x < horCenter + (size / 2)
        && y > verCenter - (size / 2)
        && y < verCenter + (size / 2));
  }

  private void readAttributes(Context context, AttributeSet attributeSet, int styleAttr) {
    if (attributeSet != null) {
      TypedArray a = context.obtainStyledAttributes(
          attributeSet,
          StyleableAttrs.homeButtonStyleable,
          styleAttr,
          0
      );
      // Both colours fall back to opaque black when the attribute is absent.
      normalColor = a.getColor(
          StyleableAttrs.normalColorAttr,
          0xFF000000
      );
      pressedColor = a.getColor(
          StyleableAttrs.pressedColorAttr,
          0xFF000000
      );
      subtitle = a.getString(
          StyleableAttrs.subtitleAttr
      );
      if (subtitle == null) {
        subtitle = "";
      }
      iconResId = a.getResourceId(
          StyleableAttrs.iconResIdAttr,
          0
      );
      a.recycle();
    }
    // The 8 dp padding replaces the field's 4.0 default. It caps the gap between the tile and the
    // subtitle.
    padding = DensityUtils.dpToPx(getResources(), 8);
    int size = (int) DensityUtils.dpToPx(context.getResources(), 2);
    blurFilter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
    // The icon is loaded only when the attribute gave a resource id, at a fixed 72 dp square.
    if (iconResId != 0) {
      iconSize = (int) DensityUtils.dpToPx(context.getResources(), 72);
      iconBitmap = ThumbnailCache.getInstance().getBitmap(getContext(), iconResId, iconSize, iconSize);
    }
    // The label is used only to fit the text size in onDraw; the subtitle is the text that gets
    // drawn.
    label = context.getString(ResourceIds.APP_TITLE);
    label += context.getString(ResourceIds.APP_TITLE);
    rippleAnimator.setDuration(400);
    rippleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        rippleRadius = (float) animation.getAnimatedValue("RADIUS");
        rippleAlpha = (int) animation.getAnimatedValue("ALPHA");
        postInvalidate();
      }
    });
    // The click is delivered only after the 400 ms ripple finishes, and pressed goes back to false
    // first.
    rippleAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        pressed = false;
        callOnClick();
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        pressed = true;
        // Shows alpha 75 until the first update sets the animated value.
        rippleAlpha = 75;
      }
    });
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    getDisplay().getRealMetrics(metrics);
    // The tile side is the smaller of width and height, capped at one fifth of the screen width
    // minus 32 dp. Example: a 1080 px screen at density 3 gives (1080 - 96) / 5 = 196.8, so a
    // 300x250 view draws a 196.8 px tile.
    float size = getHeight();
    int screenWidthPx = metrics.widthPixels;
    float marginInPx = DensityUtils.dpToPx(getResources(), 32);
    float maxItemSizePx = (screenWidthPx - marginInPx) / 5;
    float itemSize = getWidth();
    if (itemSize < size) {
      size = itemSize;
    }
    if (size > maxItemSizePx) {
      size = maxItemSizePx;
    }
    float horCenter = getWidth() / 2;
    float verCenter = getHeight() / 2;

    float left = horCenter - (size / 2);
    float right = horCenter + (size / 2);
    float top = verCenter - (size / 2);
    float bottom = verCenter + (size / 2);
    // Draw shadow
    float radius = (size / 2) / 4.0f;
    float shadowSize = radius / 3;
    bounds.set(left, top + shadowSize / 2, right, bottom + shadowSize / 3);
    paint.setColor(pressed ? (darkTheme ? ThemeColors.grayWithAlpha(0, 150) : 0xC8212121) :
        (darkTheme ? ThemeColors.grayWithAlpha(0, 175) : 0x75212121));
    paint.setMaskFilter(blurFilter);
    canvas.drawRoundRect(bounds, radius, radius, paint);
    paint.setMaskFilter(null);
    bounds.set(left, top, right, bottom);
    paint.setColor(pressed ? pressedColor : normalColor);
    canvas.drawRoundRect(bounds, radius, radius, paint);
    float labelBottomMargin = (float) getHeight() - verCenter - (size / 2);
    // The text size starts at the space below the tile and shrinks by one until the label is no
    // wider than the tile.
    float textSize = labelBottomMargin;
    paint.setTextAlign(Paint.Align.CENTER);
    paint.setTextSize(textSize);
    paint.getTextBounds(label, 0, label.length(), textBounds);
    paint.setTypeface(FontProvider.getInstance().getTypeface(getContext()));
    while (textBounds.width() > size) {
      paint.setTextSize(--textSize);
      paint.getTextBounds(label, 0, label.length(), textBounds);
    }
    // The subtitle baseline sits one text size below the tile, plus the padding or whatever space
    // is left, whichever is smaller.
    float bottomMargin = getHeight() - (bottom + textSize);
    float subLblMargin = padding;
    if (bottomMargin < subLblMargin) {
      subLblMargin = bottomMargin;
    }
    canvas.drawText(subtitle, horCenter, bottom + textSize + subLblMargin, paint);
    paint.setColorFilter(darkTheme ? activeFilter : normalFilter);
    // In dark theme a loaded image takes the icon's place.
    if (darkTheme && images.size() > 0) {
      Bitmap bm = images.get(imageIndex);
      srcRect.set(0, 0, bm.getWidth(), bm.getHeight());
      // imgSize is half the image side: the tile side divided by the golden ratio, then halved.
      // Example: side 196.8 gives 60, so a 120 px square centred in the tile.
      int imgSize = (int) (size / 1.618f / 2.0f);
      dstRect.set((int) horCenter - imgSize, (int) verCenter - imgSize,
          (int) horCenter + imgSize, (int) verCenter + imgSize);
      bitmapPaint.setColor(overlayColor);
      canvas.drawBitmap(bm, srcRect, dstRect, bitmapPaint);
    } else if (iconResId != 0 && iconBitmap != null) {
      paint.setAlpha(0xFF);
      srcRect.set(0, 0, iconBitmap.getWidth(), iconBitmap.getHeight());
      int imgSize = (int) (size / 1.618f / 2.0f);
      dstRect.set((int) horCenter - imgSize, (int) verCenter - imgSize,
          (int) horCenter + imgSize, (int) verCenter + imgSize);
      canvas.drawBitmap(iconBitmap, srcRect, dstRect, paint);
    }
    paint.setAlpha(0xFF);
    paint.setColorFilter(null);
    if (pressed) {
      // The clip keeps the ripple circle inside the tile. It is left in place because it is the
      // last drawing step.
      canvas.clipRect(bounds);
      paint.setColor(whiteAlpha(rippleAlpha));
      canvas.drawCircle(touchX, touchY, rippleRadius, paint);
    }
  }

  boolean tracking = false;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Ignores touches while a ripple runs. A tap counts only when both the down and the up events
    // land inside the tile.
    if (pressed) {
      return false;
    }
    if (event.getAction() == MotionEvent.ACTION_DOWN && !pressed && isInside(event)) {
      tracking = true;
    }
    if (tracking && event.getAction() == MotionEvent.ACTION_UP && isInside(event)) {
      tracking = false;
      startRipple(event);
      // Consuming the up event here means the click comes only from the ripple's end listener.
      return true;
    }
    return super.onTouchEvent(event);
  }

  @Override
  public boolean performClick() {
    super.performClick();
    return true;
  }

  private ValueAnimator pulseAnimator = new ValueAnimator();
  private int imageIndex = 0;
  private List<Bitmap> images = new ArrayList<>();

  public void setImages(List<Integer> resIds) {
    if (resIds == null) {
      return;
    }
    images.clear();
    imageIndex = 0;
    for (Integer resId : resIds) {
      try {
        // The target size is the view's current height, which is zero until layout. Images that
        // throw or come back null are left out, and exceptions go to FirebaseHelper.
        int imageSize = getHeight();
        Bitmap bitmap = ThumbnailCache.getInstance().getBitmap(
            getContext(), resId, imageSize, imageSize);
        if (bitmap != null) {
          images.add(bitmap);
        }
      } catch (Exception e) {
        FirebaseHelper.INSTANCE.logException(e);
      }
    }
    Log.d("PREMX", "Images :" + images.size());
    // Cycling needs at least two images. Otherwise the pulse stops and a fixed overlay colour is
    // used.
    if (images != null && images.size() > 1) {
      pulseAnimator.start();
    } else {
      pulseAnimator.cancel();
      overlayColor = darkTheme ? 0xFF9E9E9E : 0x75212121;
      postInvalidate();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Restarts the pulse when the view is attached again, after onDetachedFromWindow cancelled it.
    if (images.size() > 1 && !pulseAnimator.isStarted()) {
      pulseAnimator.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    pulseAnimator.cancel();
    super.onDetachedFromWindow();
  }
}
