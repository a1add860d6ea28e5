/*
 * Builds the RemoteViews for the three date widget sizes. Each create method renders one bitmap.
 * createWidget then puts that bitmap in the widget's single image view, adds a spoken description
 * and sets a tap that starts StarterActivity. The render methods share createTile for the coloured
 * backing and drawLine for each text line. Positions and sizes are fractions of the bitmap's pixel
 * size, so the layout scales with screen density.
 */
package app.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.widget.RemoteViews;

import com.talmelio.v2.basecal.activity.StarterActivity;

import app.font.FontProvider;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.tornevel.PendingIntentFactory;
import app.ui.DensityUtils;
import app.widget.data.WidgetData;

/**
 * Draws the date widgets (1x1, 2x1 and the large round one) as one bitmap each: white text in the
 * app's font on the chosen colour, whose alpha is 255 less the transparency level. With vers the
 * regional year is the other year.
 */
public class WidgetRenderer2 {

    private static final WidgetRenderer2 INSTANCE = new WidgetRenderer2();

    private WidgetRenderer2() {}

    public static WidgetRenderer2 getInstance() {
        return INSTANCE;
    }

    public RemoteViews createSmallWidget(Context context, int color, int trans, WidgetData data) {
        // The small widget takes no vers flag because its bitmap shows no regional year.
        return createWidget(context, renderSmallBitmap(context, color, trans, data), data);
    }

    public RemoteViews createMediumWidget(Context context, int color, int trans, boolean vers, WidgetData data) {
        return createWidget(context, renderDayTile(context, color, trans, vers, data), data);
    }

    public RemoteViews createLargeWidget(Context context, int color, int trans, boolean vers, WidgetData data) {
        return createWidget(context, renderCircleTile(context, color, trans, vers, data), data);
    }

    /**
     * The tile in the widget's one image, described by the English and regional date; a tap opens
     * the app.
     */
    private RemoteViews createWidget(Context context, Bitmap tile, WidgetData data) {
        RemoteViews views = new RemoteViews(context.getPackageName(), LayoutIds.widgetTile);
        views.setImageViewBitmap(ViewIds.widgetImage, tile);
        // Screen readers get both dates as text, since the image itself carries no readable text.
        views.setContentDescription(ViewIds.widgetImage, data.getLongWeekday() + ", " + data.getDayOfMonthText() + " "
                + data.getMonthName() + " " + data.getYearText() + ", " + data.formatFullDate(context));
        views.setOnClickPendingIntent(ViewIds.widgetImage, PendingIntentFactory.INSTANCE
                .createActivityPendingIntent(context, new Intent(context, StarterActivity.class)));
        return views;
    }

    /**
     * The regional month, the regional day large, and the English day and month.
     */
    public Bitmap renderSmallBitmap(Context context, int color, int trans, WidgetData data) {
        // A 96 dp square is 192 px at density 2. The month then sits at baseline 53.76 px in 28.8
        // px text, and the day at 126.72 px in 76.8 px text, before any shrinking.
        Bitmap bitmap = createTile(context, 96, 96, color, trans, false);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = textPaint(context);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        drawLine(canvas, paint, data.getLocalMonth(), w / 2, h * 0.28f, h * 0.15f, w * 0.9f);
        drawLine(canvas, paint, data.getDayText(), w / 2, h * 0.66f, h * 0.40f, w * 0.9f);
        drawLine(canvas, paint, data.getDayOfMonthText() + " " + data.getMonthName(), w / 2, h * 0.88f, h * 0.14f, w * 0.9f);
        return bitmap;
    }

    /**
     * The weekday over two columns: the regional day, month and year, and the English ones.
     */
    public Bitmap renderDayTile(Context context, int color, int trans, boolean vers, WidgetData data) {
        Bitmap bitmap = createTile(context, 192, 96, color, trans, false);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = textPaint(context);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        drawLine(canvas, paint, data.getLongWeekday(), w / 2, h * 0.22f, h * 0.15f, w * 0.9f);
        // The columns are centred at one quarter and three quarters of the width, and each may
        // take 45% of it, which leaves a gap around the divider in the middle.
        drawLine(canvas, paint, data.getDayText(), w / 4, h * 0.64f, h * 0.38f, w * 0.45f);
        drawLine(canvas, paint, data.getLocalMonth() + " " + regionalYear(data, vers), w / 4, h * 0.86f, h * 0.13f, w * 0.45f);
        drawLine(canvas, paint, data.getDayOfMonthText(), w * 3 / 4, h * 0.64f, h * 0.38f, w * 0.45f);
        drawLine(canvas, paint, data.getMonthName() + " " + data.getYearText(), w * 3 / 4, h * 0.86f, h * 0.13f, w * 0.45f);
        // The divider reuses the text paint, so its alpha is lowered only after all the text is
        // drawn. 0x60 is 96 of 255, about 38% white, and the default stroke width of 0 draws a
        // one-pixel hairline.
        paint.setAlpha(0x60);
        canvas.drawLine(w / 2, h * 0.32f, w / 2, h * 0.9f, paint);
        return bitmap;
    }

    /**
     * A disc with the weekday, the regional day large, the regional month and year, and the
     * English date.
     */
    public Bitmap renderCircleTile(Context context, int color, int trans, boolean vers, WidgetData data) {
        // Text widths are held to 60–75% of the disc so the lines stay inside its curve.
        Bitmap bitmap = createTile(context, 176, 176, color, trans, true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = textPaint(context);
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        drawLine(canvas, paint, data.getLongWeekday(), w / 2, h * 0.28f, h * 0.11f, w * 0.6f);
        drawLine(canvas, paint, data.getDayText(), w / 2, h * 0.56f, h * 0.30f, w * 0.7f);
        drawLine(canvas, paint, data.getLocalMonth() + " " + regionalYear(data, vers), w / 2, h * 0.70f, h * 0.10f, w * 0.75f);
        drawLine(canvas, paint, data.getDayOfMonthText() + " " + data.getMonthName() + " " + data.getYearText(), w / 2, h * 0.82f, h * 0.08f, w * 0.6f);
        return bitmap;
    }

    /**
     * vers picks the other year over the local one, the same choice GlassTileRenderer makes with
     * isEdition.
     */
    private String regionalYear(WidgetData data, boolean vers) {
        return vers ? data.getOtherYearText() : data.getLocalYearText();
    }

    private Bitmap createTile(Context context, int widthDp, int heightDp, int color, int trans, boolean round) {
        Resources res = context.getResources();
        Bitmap bitmap = Bitmap.createBitmap((int) DensityUtils.dpToPx(res, widthDp), (int) DensityUtils.dpToPx(res, heightDp), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        // Alpha is set after setColor, which would otherwise overwrite it with the colour's own
        // alpha; trans 0 gives an opaque tile.
        paint.setAlpha(255 - trans);
        RectF bounds = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Round tiles use half the width as the radius, which on the square 176 dp tile makes a
        // circle; the other tiles get 12 dp corners.
        float radius = round ? bounds.width() / 2 : DensityUtils.dpToPx(res, 12);
        new Canvas(bitmap).drawRoundRect(bounds, radius, radius, paint);
        return bitmap;
    }

    private Paint textPaint(Context context) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(FontProvider.getInstance().getTypeface(context));
        paint.setColor(Color.WHITE);
        // CENTER alignment makes the x passed to drawText the middle of the line, which drawLine
        // relies on.
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    /**
     * Text centred on x at baseline y, in the given size, made smaller to fit maxWidth.
     */
    private void drawLine(Canvas canvas, Paint paint, String text, float x, float y, float size, float maxWidth) {
        // The size is reset on every call because the paint is shared between lines, and an
        // earlier shrink would otherwise carry over.
        paint.setTextSize(size);
        float width = paint.measureText(text);
        if (width > maxWidth) {
            // Width grows linearly with text size, so size times maxWidth over width makes the
            // line just fit: a 38 px line measuring 120 px against 90 px becomes 28.5 px.
            paint.setTextSize(size * maxWidth / width);
        }
        canvas.drawText(text, x, y, paint);
    }
}
