/*
 * Draws a solid bar in the background colour that, once startAnimation runs, is eaten away from
 * the left until nothing remains, then runs a callback. The animator's update listener writes
 * progress and its start and end listeners write state. onDraw reads both: idle draws the full
 * bar, running draws from progress times the width to the right edge, and done draws nothing.
 */
package com.talmelio.v2.basecal.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import resources.BarStyleable;

import app.font.FontProvider;

public class DelayBar extends View {

    private int backgroundColor = Color.GRAY;
    private int foregroundColor = Color.GRAY;
    private String text ;
    private boolean animating = false;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds = new Rect();
    private final int stateRunning = 1000;
    private final int stateIdle = 2000;
    private final int stateDone = 3000;
    private int state = stateIdle;
    private float progress = 1.0F;
    /**
     * One animator is reused for every call, so a new start replaces the previous run.
     */
    private ValueAnimator animator = new ValueAnimator();


    public DelayBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
        setupPaint();

    }

    private void setupPaint() {
        paint.setTypeface(Typeface.create(FontProvider.getInstance().getTypeface(getContext()), Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs
                    , BarStyleable.styleableDelayBar, defStyleAttrs, 0);
            // Missing attributes default to black, while null attrs keeps the gray field defaults.
            backgroundColor = array.getColor(BarStyleable.backgroundColorAttr, Color.BLACK);
            foregroundColor = array.getColor(BarStyleable.foregroundColorAttr, Color.BLACK);
            text = array.getString(BarStyleable.textAttr);
            array.recycle();
        }
    }

    public void startAnimation(int delay, int duration, final Runnable onEnd) {
        // Cancelling before the listeners are removed lets a still-running earlier animation
        // report its end. Its onEnd then runs and state becomes done before the new run starts.
        animator.cancel();
        animator.removeAllListeners();
        animator.removeAllUpdateListeners();
        animator.setDuration(duration);
        animator.setStartDelay(delay);
        // The value named PC goes from 0 to 1 over the duration and is read back by that name in
        // the update listener.
        animator.setValues(PropertyValuesHolder.ofFloat("PC", 0, 1));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                state = stateRunning;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                state = stateDone;
                // The done state draws nothing, so the bar stays empty until another
                // startAnimation.
                progress = 0;
                onEnd.run();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue("PC");
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (state) {
            case stateIdle:
                paint.setColor(backgroundColor);
                canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
                break;

            case stateRunning:
                paint.setColor(backgroundColor);
                // For example, at progress 0.25 on a 300px bar the rect covers 75 to 300.
                canvas.drawRect(progress * getWidth(), 0, getWidth(), getHeight(), paint);
                break;

            case stateDone:
                break;
        }
    }
}
