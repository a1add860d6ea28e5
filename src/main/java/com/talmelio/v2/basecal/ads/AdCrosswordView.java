/*
 * Draws a small crossword-style emblem: a row of four square cells across the view's centre, plus
 * one cell above the second column and one below the third. Each cell is filled with a theme
 * color, outlined in white and carries one of four fixed labels. Paints are set up once in the
 * constructor, and onDraw recomputes all geometry from the current size on every pass.
 */
package com.talmelio.v2.basecal.ads;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import app.resources.ArrayIds;

public class AdCrosswordView extends View {

    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint textPaint = new Paint();

    private String[] labels = {"শ", "ব্দ", "খে", "লা"};

    public AdCrosswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * Resolves the single requested attribute as a color, which is 0 when the attribute is not
     * set. The TypedArray is recycled before returning because it is a pooled resource.
     */
    private int readThemeColor(Context context) {
        TypedValue tv = new TypedValue();
        int[] attributes = {ArrayIds.colorAttr};
        TypedArray typedArray = context.obtainStyledAttributes(tv.data, attributes);
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    private void initPaints(Context context) {
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(readThemeColor(context));

        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The cell side s is a quarter of the smaller dimension, so the four-cell row and the
        // three-cell column both fit. For example, a 400x100 view gives s = 25 and cx = 200, so
        // the row spans x 150 to 250, and sh = 37.5.
        float w = getWidth() / 4f;
        float h = getHeight() / 4f;
        float s = h < w ? h : w;

        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        float hs = s / 2f;
        float sh = cy - s / 2f;
        Paint tp = textPaint;
        tp.setTextSize(hs);
        // tm lifts each baseline a third of a cell above the cell's bottom edge, since (s - s/2) /
        // 1.5 = s/3. Text of size s/2 then sits roughly centred; for s = 25, tm is about 8.3.
        float tm = (s - hs) / 1.5f;
        if (labels.length == 4) {
            // Cells of a small crossword around the centre, each with one label
            canvas.drawRect(cx - s - s, sh, cx + s, sh + s, fillPaint);
            // Each fill is drawn before its outline so the white border stays visible. This first
            // rectangle spans three cells, and the single-cell outlines drawn next divide it.
            canvas.drawRect(cx - s - s, sh, cx + s, sh + s, strokePaint);
            canvas.drawText(labels[0], cx - s - s + hs, sh + s - tm, tp);

            canvas.drawRect(cx - s, sh, cx, sh + s, fillPaint);
            canvas.drawRect(cx - s, sh, cx, sh + s, strokePaint);
            canvas.drawText(labels[1], cx - s + hs, sh + s - tm, tp);

            canvas.drawRect(cx - s, sh - s, cx, sh, fillPaint);
            canvas.drawRect(cx - s, sh - s, cx, sh, strokePaint);
            canvas.drawText(labels[0], cx - s + hs, sh - tm, tp);

            canvas.drawRect(cx, sh, cx + s, sh + s, fillPaint);
            canvas.drawRect(cx, sh, cx + s, sh + s, strokePaint);
            canvas.drawText(labels[2], cx + hs, sh + s - tm, tp);

            canvas.drawRect(cx, sh + s, cx + s, sh + s + s, fillPaint);
            canvas.drawRect(cx, sh + s, cx + s, sh + s + s, strokePaint);
            canvas.drawText(labels[3], cx + hs, sh + s + s - tm, tp);

            canvas.drawRect(cx + s, sh, cx + s + s, sh + s, fillPaint);
            canvas.drawRect(cx + s, sh, cx + s + s, sh + s, strokePaint);
            canvas.drawText(labels[3], cx + s + hs, sh + s - tm, tp);
        }
    }
}
