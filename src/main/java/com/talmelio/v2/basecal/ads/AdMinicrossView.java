/*
 * Draws a logo: a central trapezoid band with a fixed label in white, flanked above and below by
 * triangular ribbon pieces in the current theme's main and dark colors. All geometry comes from
 * the view size on each draw. The theme is read again each time, so a changed theme setting shows
 * on the next redraw. The shared Path is reset before each shape, and the band is painted last so
 * it covers the inner ends of the ribbons.
 */
package com.talmelio.v2.basecal.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.font.FontProvider;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import app.ui.ThemeColors;

public class AdMinicrossView extends View {

    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();

    public AdMinicrossView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the stored theme resource id. If none is stored, it falls back to the id that
     * ThemeColors maps from the default theme name resource.
     */
    protected int getCurrentTheme() {
        String defName = getContext().getString(ResourceIds.defaultTheme);
        int themeRes = ThemeColors.getInstance().defaultThemeId(defName);
        return SettingsPrefs.instance.getThemeResId(getContext(), "com.talmelio.cal.theme.current.03", themeRes);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int th_id = getCurrentTheme();

        // The band is a third of the height tall and width/1.618 wide, centred with margin_x on
        // each side. of starts at a quarter of that margin and sets how far the ribbons reach.
        float hf = getHeight()/3f;
        float wd = getWidth() / 1.618f;
        float margin_x = (getWidth() - wd)/2;
        float of = margin_x/4;
        // Shrinks of until the top ribbon point sits at least 18 px below the top edge. For
        // example, a 300x90 view starts with of ≈ 14.3 and stops at ≈ 3.3, where 30 - 3*3.3 ≥ 18.
        // On views under 54 px tall, of goes negative. The loop still ends, because each step
        // raises the tested value by 3.
        while (getHeight() / 2f - hf / 2 - of * 3 < 18)
            of--;
        path.reset();
        path.moveTo(margin_x, getHeight() / 2f - hf / 2);
        path.lineTo(getWidth() / 2f + getWidth() / 4f, getHeight() / 2f - hf / 2 - of * 2);
        path.lineTo(margin_x + of, getHeight() / 2f - hf / 2 - of * 3);
        path.lineTo(margin_x + of * 2, getHeight() / 2f - hf / 2);
        path.close();
        fillPaint.setColor(ThemeColors.getInstance().themeHexColor(getContext(), th_id));
        canvas.drawPath(path, fillPaint);

        path.reset();
        path.moveTo(getWidth() / 2f - getWidth() / 4f + of, getHeight() / 2f + hf / 2 + of * 2);
        path.lineTo(getWidth() / 2f + getWidth() / 4f - of, getHeight() / 2f + hf / 2 + of * 2.5f);
        path.lineTo(getWidth() / 2f + getWidth() / 4f - of * 2, getHeight() / 2f);
        path.close();
        fillPaint.setColor(ThemeColors.getInstance().themeHexColor(getContext(), th_id));
        canvas.drawPath(path, fillPaint);

        path.reset();
        path.moveTo(margin_x, getHeight() / 2f - hf / 2);
        path.lineTo(getWidth() / 2f + getWidth() / 4f, getHeight() / 2f - hf / 2 - of * 2);
        path.lineTo(getWidth() / 2f + getWidth() / 4f - of / 2, getHeight() / 2f - hf / 2);
        path.lineTo(margin_x, getHeight() / 2f - hf / 2);
        path.close();
        fillPaint.setColor(ThemeColors.getInstance().themeDarkColor(getContext(), th_id));
        canvas.drawPath(path, fillPaint);

        path.reset();
        path.moveTo(getWidth() / 2f - getWidth() / 4f + of * 1.5f, getHeight() / 2f + hf / 2);
        path.lineTo(getWidth() - margin_x - of, getHeight() / 2f + hf / 2);
        path.lineTo(getWidth() / 2f - getWidth() / 4f + of, getHeight() / 2f + hf / 2 + of * 2);
        path.close();
        fillPaint.setColor(ThemeColors.getInstance().themeDarkColor(getContext(), th_id));
        canvas.drawPath(path, fillPaint);

        path.reset();
        path.moveTo(margin_x, getHeight() / 2f - hf / 2);
        path.lineTo(getWidth() - margin_x, getHeight() / 2f - hf / 2);
        path.lineTo(getWidth() - margin_x - of, getHeight() / 2f + hf / 2);
        path.lineTo(margin_x + of, getHeight() / 2f + hf / 2);
        path.close();
        fillPaint.setColor(ThemeColors.getInstance().themeHexColor(getContext(), th_id));
        canvas.drawPath(path, fillPaint);

        int tc = Color.WHITE;
        Paint tp = textPaint;
        tp.setColor(tc);
        tp.setTextSize(hf / 2);
        tp.setTextAlign(Paint.Align.CENTER);
        tp.setTypeface(FontProvider.getInstance().getTypeface(getContext()));
        canvas.drawText("শব্দসাথী", getWidth() / 2f, getHeight() / 2f + hf / 8, tp);
    }
}
