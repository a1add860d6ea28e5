/*
 * Draws a column of text lines on the left, a cycling image on the right when there is room, and a
 * brand string turned to run down the right edge. setLines sets what is drawn, and onDraw fits the
 * text sizes once and caches them. flashLine blinks one line through the highlight animator.
 * setImages loads the images and, when there are two or more, starts the pulse animator, which
 * changes the image's tint and on each repeat moves to the next image. Both animators only update
 * fields and request a redraw.
 */
package com.talmelio.v2.basecal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.ui.DensityUtils;
import app.ui.ThemeColors;

import app.hijri2.ThumbnailCache;

import app.core.FirebaseHelper;

import app.font.FontProvider;

public class HomeDateSection extends View {
  private Rect iconSrcRect = new Rect();
  private RectF iconDstRect = new RectF();
  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Rect textBounds = new Rect();
  private String longestLine = "";
  /**
   * Zero means not fitted yet; onDraw fits it once and never resets it.
   */
  private float lineTextSize = 0.0f;
  private float monthTextSize = 0.0f;
  private float margin = 0.0f;
  private String brandText = "ACMECAL";
  private int iconTint = 0x212121;
  private List<String> lines = new ArrayList<>();
  private boolean darkTheme;
  private int dimColor = 0xFFFFFFFF;
  private int imageIndex = 0;
  private List<Bitmap> images = new ArrayList<>();
  private ValueAnimator highlightAnimator = new ValueAnimator();
  private boolean highlighted = false;
  private int highlightAlpha = 255;
  /**
   * A 1-based line number, matching the index counter in onDraw; -1 means none.
   */
  private int highlightLine = -1;

  public HomeDateSection(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    initPaint(context);
  }

  private int whiteAlpha(int alpha) {
    return Color.argb(alpha, 255, 255, 255);
  }

  private int pulseColor(int alpha) {
    if (darkTheme) {
      return Color.argb(alpha, 12, 12, 12);
    }
    return Color.argb(alpha, 33, 33, 33);
  }

  private ValueAnimator pulseAnimator = new ValueAnimator();

  private void initPaint(Context context) {
    paint.setColor(0xFFFFFFFF);
    paint.setTypeface(FontProvider.getInstance().getTypeface(getContext()));
    margin = DensityUtils.dpToPx(context.getResources(), 16);
    String themeKey = "com.talmelio.cal.theme.current.03";
    darkTheme = ThemeColors.getInstance().isDarkTheme(context, themeKey);
    dimColor = Color.parseColor("#9E9E9E");
    highlightAnimator.setDuration(400L);
    // With 60 repeats the animator plays 61 cycles of 400 ms, so a flash lasts about 24.4 seconds.
    highlightAnimator.setRepeatCount(5 * 12);
    highlightAnimator.setRepeatMode(ValueAnimator.RESTART);
    highlightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        highlightAlpha = (int) animation.getAnimatedValue("ALPHA");
        postInvalidate();
      }
    });
    highlightAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        highlighted = false;
        highlightLine = -1;
      }

      @Override
      public void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        highlighted = true;
        highlightAlpha = 255;
      }
    });
    pulseAnimator.setDuration(4000L);
    pulseAnimator.setStartDelay(300L);
    pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
    pulseAnimator.setValues(PropertyValuesHolder.ofFloat("ANIMPOS", 0.0f, 1.0f));
    pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        float currentPosition = (float) animation.getAnimatedValue("ANIMPOS");
        // The same ramp as the home button: the alpha rises to 117 over the first quarter of each
        // 4-second cycle, holds 0x75 in the middle and falls over the last quarter.
        if (currentPosition > 0.75f) {
          int alpha = (int) (117 - ((currentPosition - 0.75f) / 0.25f) * 117);
          iconTint = pulseColor(alpha);
        } else if (currentPosition > 0 && currentPosition < 0.25f) {
          int alpha = (int) ((currentPosition / 0.25f) * 117);
          iconTint = pulseColor(alpha);
        } else {
          iconTint = darkTheme ? 0x75000000 : 0x75212121;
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
        if (images != null && !images.isEmpty()) {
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

  /**
   * The line number counts from 1. Each cycle takes the alpha from 255 down to 10 and back.
   */
  public void flashLine(int line) {
    highlightLine = line;
    highlightAnimator.setValues(PropertyValuesHolder.ofInt("ALPHA", 255, 10, 255));
    highlightAnimator.start();
  }

  /**
   * Keeps the given list, and picks the first line of greatest length as the one that sets the
   * fitted text size.
   */
  public void setLines(List<String> lines) {
    this.lines = lines;
    int longest = 0;
    for (String s : lines) {
      if (s.length() > longest) {
        longest = s.length();
        longestLine = s;
      }
    }
  }

  public void setImages(List<Integer> resIds) {
    if (resIds == null) {
      return;
    }
    images.clear();
    imageIndex = 0;
    for (Integer resId : resIds) {
      try {
        // The target size is the view's height, which is zero until layout, and onDraw later uses
        // an h-by-h source rectangle.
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
    // A single image still draws, but only with two or more does the pulse cycle them.
    if (images != null && images.size() > 1) {
      pulseAnimator.start();
    } else {
      iconTint = darkTheme ? 0x75000000 : 0x75212121;
      postInvalidate();
    }
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (images.size() > 1 && !pulseAnimator.isStarted()) {
      pulseAnimator.start();
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    pulseAnimator.cancel();
    super.onDetachedFromWindow();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (lines.isEmpty()) {
      return;
    }
    boolean three = lines.size() == 3;
    paint.setColor(three ? 0x61FFFFFF : 0x21FFFFFF);
    paint.setColor(0xFFFFFFFF);
    int h = getHeight();
    // Each line gets an equal slice of the height, divided as ints. Example: h 300 with 3 lines
    // gives vMargin 100 and a starting text size of 80.
    float vMargin = h / lines.size();
    float width = getWidth() / 3.0f * 2.5f;
    float textSize = vMargin / (three ? 1.25f : 1.618f);

    paint.setTextSize(textSize);
    paint.getTextBounds(longestLine, 0, longestLine.length(), textBounds);
    if (lineTextSize == 0.0f) {
      lineTextSize = textSize - 2;
      // Shrinks by one from textSize - 2 until the longest line fits five sixths of the width and
      // is no taller than textSize.
      while (textBounds.width() > width || textBounds.height() > textSize) {
        paint.setTextSize(--lineTextSize);
        paint.getTextBounds(longestLine, 0, longestLine.length(), textBounds);
      }
    }

    // The longest line's width, as last measured, which decides below whether the image fits.
    float unit = textBounds.width();
    paint.setTextSize(lineTextSize);
    paint.getTextBounds(longestLine, 0, longestLine.length(), textBounds);

    int index = 1;
    for (String s : lines) {
      float vP = (vMargin - (float) textBounds.height());
      if (vP < 0) {
        vP = 0;
      } else {
        vP /= 1.5f;
      }
      float y = index * vMargin;
      if (highlighted && highlightLine == index) {
        // A highlighted line gets a dark copy offset by 2 px, then is drawn again with the
        // blinking alpha.
        paint.setColor(0x96424242);
        canvas.drawText(s, margin + 2.0f, y - vP + 2.0f, paint);
        paint.setColor(whiteAlpha(highlightAlpha));
      }  else {
        paint.setColor(0xFFFFFFFF);
      }
      canvas.drawText(s, margin, y - vP, paint);
      index++;
    }

    // The brand text is placed from one fifteenth of the width and the 16 dp margin.
    float iconWidth = (float) getWidth() / 15.0f;
    float startMargin = getWidth() - iconWidth - margin;
    float rowHeight = (getWidth() - startMargin) / 4f;
    float topMargin = iconWidth / 3f / 2f;
    float bottomMargin = h - topMargin - topMargin;
    float monthMarginLeft = getWidth() - margin;
    float monthTopMargin = iconWidth / 1.25f;
    float monthMaxHeight = (0.75f) * bottomMargin;
    if (monthTextSize == 0.0f) {
      monthTextSize = monthTopMargin;
      paint.setTextSize(monthTopMargin);
      paint.getTextBounds(brandText, 0, brandText.length(), textBounds);
      // The text will be turned 90 degrees, so its width is capped at three quarters of the usable
      // height.
      while (textBounds.width() > monthMaxHeight) {
        paint.setTextSize(--monthTopMargin);
        paint.getTextBounds(brandText, 0, brandText.length(), textBounds);
      }
      monthTextSize = monthTopMargin;
    }
    paint.setTextSize(monthTextSize);
    paint.getTextBounds(brandText, 0, brandText.length(), textBounds);
    float brandTextMargin = darkTheme ? monthTextSize : monthTextSize * 2;
    // The image is drawn only when it fits between the longest line and the brand text, and only
    // outside dark theme.
    if ((getWidth() - unit - brandTextMargin) > h
        && images.size() > 0 && !darkTheme) {
      paint.setColor(iconTint);
      int size = (int) ((bottomMargin) * 0.9);
      // Matches the h-by-h size used for the images in setImages.
      iconSrcRect.set(0, 0, h, h);
      int left = (int) (getWidth() - brandTextMargin - size);
      iconDstRect.set(left, (h / 2) - (size / 2), left + size, (h / 2) + (size / 2));
      if (darkTheme) {
        paint.setColor(dimColor);
        canvas.drawRoundRect(iconDstRect, size / 12, size / 12, paint);
      }
      // iconTint's alpha sets the image's opacity as the pulse runs.
      paint.setColor(iconTint);
      canvas.drawBitmap(images.get(imageIndex), iconSrcRect, iconDstRect, paint);
      paint.setColor(darkTheme ? 0x21FFFFFF : 0x21212121);
    } else {
      paint.setColor(0x42FFFFFF);
    }
    canvas.save();
    // Rotating 90 degrees clockwise makes the brand text run down the right edge; save and restore
    // keep the rotation to this one string.
    canvas.rotate(90.0f, monthMarginLeft - ((float) textBounds.width() / 2f), topMargin);
    canvas.drawText(brandText, startMargin + rowHeight, topMargin - margin * 1.25f, paint);
    canvas.restore();
    paint.setColor(0xFFFFFFFF);
  }
}
