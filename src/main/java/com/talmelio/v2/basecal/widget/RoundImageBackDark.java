/*
 * Draws a solid, anti-aliased dark disc centred in the view and sized to the shorter side, so any
 * aspect ratio yields a full circle that touches two edges.
 */
package com.talmelio.v2.basecal.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dark round background behind an event's icon: a circle filling the view.
 */
public class RoundImageBackDark extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundImageBackDark(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xff424242);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The radius is half the shorter side, so a 100 by 60 view gets a circle of radius 30
        // centred at (50, 30).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
