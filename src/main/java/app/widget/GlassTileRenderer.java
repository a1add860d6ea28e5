/*
 * Produces the bitmaps a clock widget shows: a text strip for one of two date lines and a
 * translucent rounded backing tile. Both take their look from a TileStyle (edition flag, tint,
 * transparency) and the label takes its text from a WidgetData. The single instance keeps no
 * state, so each call builds a fresh Paint and Bitmap.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import app.font.FontProvider;
import app.style.TileStyle;
import app.ui.DensityUtils;
import app.widget.data.WidgetData;

/**
 * Draws the clock widgets' bitmaps: the date labels beside the clocks and the tinted tile behind
 * them.
 */
public class GlassTileRenderer {

    private static final GlassTileRenderer INSTANCE = new GlassTileRenderer();

    private GlassTileRenderer() {}

    public static GlassTileRenderer getInstance() {
        return INSTANCE;
    }

    /**
     * One line of white text on a clear ground, as wide as the text: the weekday and English
     * date, or with alt the regional date, whose year is the other year when the edition is on.
     */
    public Bitmap renderLabel(Context context, TileStyle style, boolean alt, WidgetData data) {
        String text = alt
                ? data.getDayText() + " " + data.getLocalMonth() + " " + (style.isEdition ? data.getOtherYearText() : data.getLocalYearText())
                : data.getLongWeekday() + ", " + data.getDayOfMonthText() + " " + data.getMonthName() + " " + data.getYearText();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontProvider.getInstance().getTypeface(context));
        paint.setTextSize(DensityUtils.dpToPx(context.getResources(), 14));
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // The bitmap fits the measured text plus pad on each side. Ascent is negative, so descent
        // minus ascent is the full line height: ascent -13 and descent 4 give 17 px, plus two
        // pads.
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = (int) DensityUtils.dpToPx(context.getResources(), 2);
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
        // Drawing at baseline pad minus ascent puts the top of the text exactly pad below the
        // bitmap's top edge.
        new Canvas(bitmap).drawText(text, pad, pad - metrics.ascent, paint);
        return bitmap;
    }

    /**
     * The 4x1 tile: a rounded rectangle in the tint, its alpha 255 less the transparency level.
     */
    public Bitmap renderDefaultTile(Context context, TileStyle style) {
        Resources res = context.getResources();
        Bitmap bitmap = Bitmap.createBitmap((int) DensityUtils.dpToPx(res, 288), (int) DensityUtils.dpToPx(res, 72), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(style.tint);
        // setAlpha comes after setColor because setColor also sets the alpha from the colour. A
        // transLevel of 0 leaves the tile opaque and 255 makes it fully clear.
        paint.setAlpha(255 - style.transLevel);
        float radius = DensityUtils.dpToPx(res, 12);
        new Canvas(bitmap).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return bitmap;
    }
}
