/*
 * Draws a rounded pill in a styled colour with a centred white label. When active, the label
 * shifts right and a check mark is stroked at the left.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import widgetstyles.PillStyles;

import app.font.FontProvider;

public class ColorPickerPill extends View {

    private int color = Color.BLACK;
    private int margin = 0;
    private String label = "";
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF bounds = new RectF();
    private Rect textBounds = new Rect();
    private Path path = new Path();
    private boolean active;

    public ColorPickerPill(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs){
        // With null attrs the pill keeps black, an empty label, no margin and the paint's default
        // typeface.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, PillStyles.styleableColorPill, 0, 0);
            this.color = a.getColor(PillStyles.colorAttr, Color.BLACK);
            String labelText = a.getString(PillStyles.labelAttr);
            if (labelText != null) {
                this.label = labelText;
            }

            // The view's own android:layout_margin is reused as the drawing inset and as half the
            // check-mark stroke width.
            TypedArray b = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.layout_margin});
            try {
                this.margin = b.getDimensionPixelOffset(0, 0);
            } catch (Exception e) {
                //ignore
            }

            paint.setTypeface(FontProvider.getInstance()
                    .getTypeface(context));

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.bounds.set(0 + this.margin, 0 + this.margin
                , this.getWidth() - this.margin
                , this.getHeight() - this.margin);

        paint.setColor(this.color);
        // For a 40px height and a 4px margin, the corner radius is 18 and the text size 14.4.
        float cornerRad = (this.getHeight() - this.margin) / 2.0f;
        canvas.drawRoundRect(this.bounds, cornerRad, cornerRad, this.paint);

        // A quarter of the width minus the margin; the mark starts at half of that, e.g. 24.5 for
        // a 200px width with a margin of 4.
        float width = (this.getWidth() - this.margin) / 4.0F;
        paint.setTextSize((this.getHeight() - this.margin) / 2.5f);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.getTextBounds(label, 0, label.length(), textBounds);
        if (active) {
            float offset = this.getHeight() / 2.0f;
            float startY = this.getHeight() / 2.0f + offset / 4.0f;
            float startX = this.getWidth() / 2.0f + offset / 4.0f;
            // The baseline sits a quarter of the text height below the centre, and in the active
            // state the label moves right by an eighth of the height.
            canvas.drawText(this.label, startX, this.getHeight() / 2.0f + textBounds.height() / 4.0f, paint);

            float markX = width / 2.0F;

            // Three points form the tick: with a 40px height, offset is 20 and startY 25, giving
            // (markX, 18.85), (markX+7.27, 25) and (markX+20, 11.67).
            path.reset();
            path.moveTo(markX
                    , startY - offset / 3.25F);
            path.lineTo(markX + offset / 2.75F, startY);
            path.lineTo(markX + offset, startY - offset / 3.0F * 2.0F);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(this.margin * 2.0F);
            canvas.drawPath(path, paint);
            // The style goes back to FILL so the next draw's round rect is filled.
            paint.setStyle(Paint.Style.FILL);
        } else {
            canvas.drawText(this.label, this.getWidth() / 2.0f, this.getHeight() / 2.0f + textBounds.height() / 4.0f, paint);
        }

    }

    public void setActive(boolean active){
        this.active = active;
        // postInvalidate lets this be called off the UI thread.
        postInvalidate();
    }


}
