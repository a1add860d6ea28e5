/*
 * Base view for calendar cells. It supplies theme colours, a font size factor, a bit-test helper
 * and a tap highlight animation. The constructor reads the dark-theme flag and adds an update
 * listener to fadeAnimator that copies ALPHA into alpha and redraws. startRadiusAnimation sets
 * that animator's values and a lifecycle listener that toggles animating, which subclasses check
 * before drawing an overlay with alpha. setDefaultFontColor and setFontFactor only change fields,
 * which subclasses read on their next setup or draw.
 */
package calendar.ui;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

import app.ui.ThemeColors;

public class ThemedCalendarView extends View {
    public ThemedCalendarView(Context context) {
        super(context);
        setupAnimator(context);
    }

    protected int alphaColor(int alphaValue) {
        return Color.argb(alphaValue, 225, 225, 225);
    }

    // True when the given bit is set in the mask
    protected boolean isBitSet(int bit, long value) {
        long mask = (int) Math.pow(2, bit);
        return (mask == (value & mask));
    }

    private ValueAnimator fadeAnimator = new ValueAnimator();
    protected int alpha = 100;
    protected boolean animating;

    /**
     * The alpha of the tap highlight, for Kotlin subclasses, where alpha names View's own.
     */
    protected int getHoverAlpha() {
        return alpha;
    }
    protected boolean darkTheme = false;
    protected int accentColor = 0xFFB71C1C, backgroundColor = 0xFAFAFA,
            highlightColor = 0xBDBDBD, dimColor = 0xff888888, rippleColor = 0x64FFF176, pressedColor = 0x42000000,
            textColor = 0xFF01579B,
            weekendColor = 0xCF01579B, holidayColor = 0x9601579B, todayTextColor = 0xFF01579B;

    /**
     * Divisor of the cell height for the day text, so a larger factor gives smaller text.
     */
    protected float fontFactor = 2.75f;

    void setupAnimator(Context context) {
        darkTheme = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03");
        fadeAnimator.setDuration(400);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("ALPHA");
                postInvalidate();
            }
        });
    }

    void setupTheme(Context context) {
        darkTheme = ThemeColors.getInstance().isDarkTheme(context, "com.talmelio.cal.theme.current.03");
        fadeAnimator.setDuration(400);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                alpha = (int) animation.getAnimatedValue("ALPHA");
                postInvalidate();
            }
        });
    }

    /**
     * The parameter picks the text colours, while the darkTheme field picks the rest.
     * todayTextColor follows textColor unless the field's dark branch sets it to grey.
     */
    public void setDefaultFontColor(boolean darkTheme) {
        if (darkTheme) {
            textColor = 0xFF01579B;
            weekendColor = 0xCF01579B;
            holidayColor = 0x9601579B;
        } else {
            textColor = 0xFF424242;
            weekendColor = 0xCF424242;
            holidayColor = 0x96424242;
        }
        todayTextColor = textColor;

        if (this.darkTheme) {
            accentColor = 0xFFEF9A9A;
            backgroundColor = 0xFF212121;
            highlightColor = 0xFF303030;
            todayTextColor = 0xFFBDBDBD;
            dimColor = 0x75616161;
            rippleColor = 0xFF424242;
            pressedColor = 0x42E0E0E0;
        } else {
            accentColor = 0xFFB71C1C;
            backgroundColor = 0xFAFAFA;
            highlightColor = 0xBDBDBD;
            dimColor = 0xFFBDBDBD;
            rippleColor = 0x64FFF176;
            pressedColor = 0x42000000;
        }
    }

    /**
     * Indexes 0 to 2 map to 2.5, 2.75 and 3.0; any other value leaves the factor unchanged.
     * Example: height 120 at index 0 starts the day text at 48.
     */
    public void setFontFactor(int sizeIndex) {
        switch (sizeIndex) {
            case 0:
                fontFactor = 2.5f;
                break;
            case 1:
                fontFactor = 2.75f;
                break;
            case 2:
                fontFactor = 3.0f;
                break;
        }
    }

    public void startRadiusAnimation(final Runnable whenDone) {
        float scale = getWidth() / 8f;
        // Clears the previous call's lifecycle listener so repeated taps don't stack them; the
        // update listener from setup is kept.
        fadeAnimator.removeAllListeners();
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                whenDone.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // RADIUS goes from 0 to the view width, since scale is width / 8. ALPHA fades the overlay
        // from 175 to 0.
        fadeAnimator.setValues(PropertyValuesHolder.ofFloat("RADIUS", 0, 8f * scale), PropertyValuesHolder.ofInt("ALPHA", 175, 0));
        fadeAnimator.start();
    }
}
