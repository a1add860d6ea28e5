/*
 * Renders the home-screen card widget as bitmaps sized to a 4:3 card. updateWidget loads the
 * widget's JSON config with Gson, advances the rotation through its image entries unless paused,
 * sets the clock view's time zone and format on the RemoteViews, saves the config back, and then
 * calls drawCard. drawCard layers a blurred shadow, the user's image, a horizontal darkening
 * gradient, date text, optional branding, an optional border and an optional pause overlay onto
 * one canvas. When config is missing or any drawing step throws, the methods fall back to the
 * plain shadow card. The other create methods build standalone backgrounds and a placeholder from
 * the same padding and corner-radius dimensions.
 */
package app.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import app.resources.DimenIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.style.ImageItem;
import app.style.WidgetConfig;
import app.widget.data.WidgetData;

import com.talmelio.basecal.BongPicgetConfigureActivity;

import app.font.FontProvider;

import java.io.IOException;
import java.io.InputStream;

import com.google.gson.Gson;

public class WidgetRenderer {

    /**
     * Eager singleton; the renderer keeps no per-widget state, so one instance serves every
     * widget.
     */
    private static final WidgetRenderer INSTANCE = new WidgetRenderer();

    private WidgetRenderer() {}

    public static WidgetRenderer getInstance() {
        return INSTANCE;
    }


    /**
     * Same value as getScreenWidth; the display's width in pixels sets the card width for the
     * background builders.
     */
    private float screenWidthManager(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Gives the height of a 4:3 card, for example 1080 wide gives about 810 high.
     */
    public static float toCardHeight(float forWidth)
    {
        return forWidth/1.33333f;
    }

    public static float getScreenWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics  = resources.getDisplayMetrics();
        return metrics.widthPixels;
    }

    /**
     * Picks the largest power of two that still leaves both halved dimensions at or above the
     * requested size. Example: a 4000x3000 image for 972x729 starts at 1, goes to 2 (2000 and 1500
     * both fit), then to 4 (1000 and 750 still fit), and stops because 500 is below 972, so the
     * result is 4 and the image decodes at 1000x750. Images already within the request keep 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)  {
        final int height = options.outHeight;
        final int width  = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    private float getCornerRadius(Context context)
    {
        return context.getResources().getDimension(DimenIds.cornerRadius);
    }
    private float getPadding(Context context)
    {
        return context.getResources().getDimension(DimenIds.cardPadding);
    }

    /**
     * Reads the stream twice: first only the bounds, to size the sample factor, then the real
     * decode from a freshly opened stream, because the first pass has consumed the original one.
     */
    private Bitmap loadSampledBitmap(Context context, int reqWidth, int reqHeight, Uri uri) throws  IOException
    {
        InputStream ips = context.getContentResolver().openInputStream(uri);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true;
        BitmapFactory.decodeStream(ips, null, options);

        if(ips != null) ips.close();

        // A bounds pass that reports -1 means the stream could not be decoded as an image, so null
        // is returned before the second open.
        if ((options.outWidth == -1) || (options.outHeight == -1))
            return null;


        // Calculate inSampleSize before creating the bitmap
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        final BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = options.inSampleSize;
        options2.inDither = true;
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;

        ips = context.getContentResolver().openInputStream(uri);

        Bitmap result = BitmapFactory.decodeStream(ips, null, options2);

        if(ips != null) ips.close();

        return result;
    }

    /**
     * Clamps the style step to the range 7..13, for example 9 gives 8 and 5 gives 7; drawCard uses
     * the style as the divisor of the text size.
     */
    public static int previousStyle(int style)
    {
        if(style <= 7) // the smallest of instances
            style = 7;
        else style--;
        return style;
    }

    /**
     * Upper counterpart of previousStyle: 10 gives 11, while 13 or more stays at 13.
     */
    public static int nextStyle(int style)
    {
        if(style >= 13) // the largest of instances
            style = 13;
        else style++;
        return style;
    }

    /**
     * Draws a blurred dark rounded rectangle inset by the padding, then an opaque card on top. The
     * card sits half a padding from the left and top and reaches three quarters of a padding past
     * the shadow's right edge, so the blur shows mostly around it.
     */
    public Bitmap createShadowBackground(Context context)
    {
        float widthInScreen = screenWidthManager(context);

        float heightInScreen = toCardHeight(widthInScreen);

        Bitmap bitmap = Bitmap.createBitmap((int) widthInScreen, (int) heightInScreen, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xc8212121);

        Canvas canvas = new Canvas(bitmap);


        RectF rectF;

        float cornerRadius = getCornerRadius(context);

        float paddingSize = getPadding(context);

        rectF = new RectF();
        rectF.set(paddingSize, paddingSize, widthInScreen - paddingSize, heightInScreen - paddingSize);

        // The blur must be removed again before the solid card is drawn, or the card edge would
        // blur too.
        paint.setMaskFilter(new BlurMaskFilter(paddingSize/1.618f, BlurMaskFilter.Blur.NORMAL));

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setMaskFilter(null);

        float offset = (paddingSize/2.0f);

        rectF.set(offset, offset, widthInScreen - paddingSize + paddingSize/4f, heightInScreen - paddingSize);

        paint.setColor(0xff424242);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return bitmap;

    }


    /**
     * Translucent black rounded rectangle over the whole 4:3 area, with no padding or shadow.
     */
    public Bitmap createPlainBackground(Context context) {

        float widthInScreen = screenWidthManager(context);

        float heightInScreen = widthInScreen/1.333333f;

        Bitmap bitmap = Bitmap.createBitmap((int) widthInScreen, (int) heightInScreen, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x42000000);

        Canvas canvas = new Canvas(bitmap);

        float cornerRadius = getCornerRadius(context);

        RectF rectF = new RectF();
        rectF.set(0, 0, widthInScreen, heightInScreen);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        return bitmap;
    }


    /**
     * Paints the image from the URI at its native size from the top-left corner; clamp tiling
     * repeats the edge pixels if the image is smaller than the card. A second pass of translucent
     * black dims it.
     */
    public Bitmap createImageBackground(Context context, String uriString) {


        float widthInScreen = screenWidthManager(context);

        float heightInScreen = widthInScreen/1.333333f;

        Bitmap bitmap = Bitmap.createBitmap((int) widthInScreen, (int) heightInScreen, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL);

        Canvas canvas = new Canvas(bitmap);

        float cornerRadius = getCornerRadius(context);

        RectF rectF = new RectF();
        rectF.set(0, 0, widthInScreen, heightInScreen);

        try {
            Bitmap userBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uriString));
            paint.setShader(new BitmapShader(userBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setShader(null);
            paint.setColor(0x61000000);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        }catch(Exception e)
        {}

        return bitmap;
    }


    /**
     * Each call moves to the next image unless the widget is paused. Example: three entries with
     * activePicget 2 becomes 3 and wraps to 0. The config is saved before drawing so the next
     * update continues from the new index. The padding argument becomes drawCard's width scale.
     */
    public Bitmap updateWidget(Context context, int appWidgetId, RemoteViews remoteViews, float padding, WidgetData widgetData)
    {
        String widgetPrefs = BongPicgetConfigureActivity.loadWidgetPrefs(context, appWidgetId);

        if(TextUtils.isEmpty(widgetPrefs))
            return this.createShadowBackground(context);

        Gson mapper = new Gson();

        WidgetConfig entry = mapper.fromJson(widgetPrefs, WidgetConfig.class);

        // A config without entries cannot choose an image, so the shadow card stands in.
        if(entry.entries == null || entry.entries.isEmpty())
            return this.createShadowBackground(context);

        if(entry.flipped)
            remoteViews.setInt(ViewIds.pauseIndicator, "setVisibility", View.VISIBLE);
        else {
            remoteViews.setInt(ViewIds.pauseIndicator, "setVisibility", View.GONE);

            ++ entry.activePicget;

            if(entry.activePicget >= entry.entries.size())
                entry.activePicget = 0;
        }

        if(entry.timezoneEnabled)
            remoteViews.setString(ViewIds.clock, "setTimeZone", context.getString(ResourceIds.timeZoneLabel));// time zone from resources
        else remoteViews.setString(ViewIds.clock, "setTimeZone", null);// device time zone

        // Both format setters get the same pattern so the clock shows the chosen style whatever
        // the device's 12/24-hour setting.
        if(entry.format24Hour)
        {
            remoteViews.setCharSequence(ViewIds.clock, "setFormat12Hour", "HH:mm");
            remoteViews.setCharSequence(ViewIds.clock, "setFormat24Hour", "HH:mm");
        }else{
            remoteViews.setCharSequence(ViewIds.clock, "setFormat12Hour", "h:mm");
            remoteViews.setCharSequence(ViewIds.clock, "setFormat24Hour", "h:mm");
        }

        BongPicgetConfigureActivity.saveEntry(context, appWidgetId, mapper.toJson(entry));

        return this.drawCard(context, entry, padding, widgetData);// UPDATED WIDGET

    }


    // branding is hidden when the stored value equals 6
    public boolean shouldHideBranding(Context context)
    {
        return SettingsPrefs.instance.getIntPref(context, "DnRqkxLK") == 6;
    }

    /**
     * The item fields drive the layout: rotation selects the text alignment, flipped puts the text
     * at the top, style divides the height to give the text size, and level sets the gradient
     * alpha. The config's editionEnabled picks which year appears in the large line, and
     * alternateStyle adds a border.
     */
    public Bitmap drawCard(Context context, WidgetConfig entry, float widthScale, WidgetData widgetData)
    {

        // This read is outside the try, so activePicget must already lie inside entries.
        ImageItem item = entry.entries.get(entry.activePicget);

        String uri = item.path;
        int textAlignment = item.rotation;

        boolean textOnTop = item.flipped;


        float baseDivisor = item.style;


        boolean showOtherYear = entry.editionEnabled;

        int alpha = item.level;


        boolean bordered = entry.alternateStyle;


        try {

            // Define Bitmap size: configured width, or the screen width when none is set
            int configuredWidth = entry.screenWidth;

            // A width of 0 means use the screen width, and widthScale then scales it. Example: a
            // 1080 screen with widthScale 0.9 gives 972 by about 729.
            float widthInScreen = (configuredWidth==0?getScreenWidth(context):configuredWidth)*widthScale;

            float heightInScreen = widthInScreen/1.33333f;


            int reqWidth = (int) widthInScreen;
            int reqHeight = (int) heightInScreen;

            // May return null when the URI holds no decodable image; the shader built from it is
            // then inside the try that falls back to the shadow card.
            final Bitmap userBitmapScreenFitting = loadSampledBitmap(context, reqWidth, reqHeight, Uri.parse(uri));

            Bitmap bitmap = Bitmap.createBitmap(reqWidth, reqHeight, Bitmap.Config.ARGB_8888);

            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xc8212121);

            Canvas canvas = new Canvas(bitmap);

            RectF rectF;


            float cornerRadius = context.getResources().getDimension(DimenIds.cornerRadius);


            float paddingSize = getPadding(context);

            float strokeMarginVariable = context.getResources().getDimension(DimenIds.strokeMargin);


            {

                rectF = new RectF();

                rectF.set(paddingSize, paddingSize, widthInScreen - paddingSize, heightInScreen - paddingSize);

                // The shadow blur here is 10% smaller than the one in createShadowBackground.
                paint.setMaskFilter(new BlurMaskFilter((paddingSize/1.618f)*.90f, BlurMaskFilter.Blur.NORMAL));

                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

                paint.setMaskFilter(null);
            }



            // The image rectangle's right and bottom edges sit slightly further in than the
            // padding (17 for a padding of 16), so the shadow shows along those two sides.
            float offset = 1.0625f * paddingSize;

            rectF.set(paddingSize, paddingSize, widthInScreen - offset, heightInScreen - offset);

            paint.setColor(0xffef5350);

            paint.setShader(new BitmapShader(userBitmapScreenFitting, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            float imageCornerRadius = cornerRadius * (bordered?1.25f:1.0f);

            canvas.drawRoundRect(rectF, imageCornerRadius, imageCornerRadius, paint);

            paint.setShader(null);// disable it now!

            // The draw above has already copied the pixels onto the card, so the sampled bitmap
            // can be freed; it must not be used after this line.
            userBitmapScreenFitting.recycle();// bitmap

            String topTextContent = widgetData.getLongWeekday() + ", " + widgetData.getDayOfMonthText() + " " + widgetData.getMonthName() + " " + widgetData.getYearText();

            // Despite its name this string is drawn on the large line, and topTextContent on the
            // small line below or above it.
            String bottomTextContent = widgetData.getDayText() + " " + widgetData.getLocalMonth() + " " + (showOtherYear ? widgetData.getOtherYearText() : widgetData.getLocalYear());

            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            textPaint.setShadowLayer(6, 1, 1, Color.BLACK);

            // Example: a 729-high card with style 9 gives text size 81 and a small size of about
            // 50.06.
            float textScaleFactor = heightInScreen/baseDivisor;

            float smallTextSize = textScaleFactor/1.618f;

            textPaint.setTextSize(textScaleFactor);

            textPaint.setColor(0xffffffff);

            textPaint.setTypeface(FontProvider.getInstance().getTypeface(context));

            // With a border, text moves half a stroke margin further inward so it clears the
            // outline.
            float adjustment = bordered?strokeMarginVariable/2:0;

            // Worked example with padding 16, stroke margin 8, no border and the sizes above: text
            // on top gives the large baseline at 97, the small one at 155.06 and the gradient edge
            // at 179.06. Text at the bottom gives 672.5, 591.5 and 533.44 instead.
            float largeLineBaseline = textOnTop ? textScaleFactor + paddingSize + adjustment
                    : (heightInScreen - paddingSize - textScaleFactor / 2) - adjustment;

            float smallLineBaseline = textOnTop ? largeLineBaseline + smallTextSize + strokeMarginVariable + adjustment : heightInScreen - textScaleFactor / 2 - paddingSize - textScaleFactor - adjustment;


            float gradientEdge =  textOnTop ? largeLineBaseline + smallTextSize + strokeMarginVariable * 4 + (adjustment/2): smallLineBaseline - (smallTextSize + strokeMarginVariable + (adjustment/2));


            // Branding goes on the opposite side from the text. With the example numbers it sits
            // near 81.53 when the text is at the bottom and near 660.25 when the text is on top.
            float brandingBaseline =  !textOnTop ? (textScaleFactor + smallTextSize + paddingSize*2)/2 : heightInScreen - ((textScaleFactor/2)+(paddingSize+textScaleFactor))/2 ;



            // Gradients
            int[] gradientColors = new int[0];
            // Shading follows text alignment: 0 is darkest at the left, 1 at the right, and other
            // alignments toward the middle.
            if(textAlignment == 0)
            {
                // Stops are spread evenly because no positions are given; with alpha 200 the
                // middle stop is 66 and the edge stops in the centred case are 50.
                gradientColors = new int[] {Color.argb(alpha, 0, 0, 0), Color.argb(alpha/3, 0, 0, 0), 0};

            }else if(textAlignment == 3)
            {
                gradientColors = new int[] {Color.argb(alpha/4, 0, 0, 0), Color.argb(alpha, 0, 0, 0), Color.argb(alpha/4, 0, 0, 0)};            }
            else {
                if( textAlignment == 1)
                {
                    gradientColors = new int[] {0, Color.argb(alpha/3, 0, 0, 0), Color.argb(alpha, 0, 0, 0) };
                }else
                {
                    gradientColors = new int[] {0, Color.argb(alpha/3, 0, 0, 0), Color.argb(alpha, 0, 0, 0) , Color.argb(alpha/3, 0, 0, 0), 0 };
                }
            }

            // A horizontal gradient: both end points share the same y, so only the x position
            // changes the shade.
            paint.setShader(new LinearGradient(0, heightInScreen, widthInScreen, heightInScreen, gradientColors, null, Shader.TileMode.CLAMP));

            // The clip limits the shading to the band between the gradient edge and the text side
            // of the card; restore removes it so later text and border draws are not cut off.
            canvas.save();
            if(textOnTop)
            {
                canvas.clipRect(0, 0, widthInScreen, gradientEdge);
            }else canvas.clipRect(0, gradientEdge, widthInScreen, heightInScreen);
            // Uses the image rectangle, so the shading covers only the picture and not the shadow.
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            canvas.restore();

            paint.setShader(null);

            String brandText;
            boolean hideBranding = shouldHideBranding(context);
            if (textAlignment == 0)
            {
                textPaint.setTextAlign(Paint.Align.LEFT);

                float xCoord = strokeMarginVariable + paddingSize / 2 + adjustment;
                canvas.drawText(bottomTextContent, xCoord, largeLineBaseline, textPaint);

                textPaint.setTextSize(smallTextSize);
                canvas.drawText(topTextContent, xCoord, smallLineBaseline, textPaint);

                textPaint.setTextSize(smallTextSize/2);
                // A zero radius turns off the text shadow for the faint branding line.
                textPaint.setShadowLayer(0, 1, 1, Color.BLACK);
                textPaint.setColor(0x21ffffff);
                textPaint.setTextAlign(Paint.Align.RIGHT);
                brandText = hideBranding ? "" : "SAMPLEBRAND";

                canvas.drawText(brandText, (widthInScreen-paddingSize)-strokeMarginVariable*2-adjustment, brandingBaseline, textPaint);
            }
            else {

                if(textAlignment == 1)
                {
                    textPaint.setTextAlign(Paint.Align.RIGHT);

                    float xCoord = (widthInScreen-paddingSize)-strokeMarginVariable-adjustment;
                    canvas.drawText(bottomTextContent, xCoord, largeLineBaseline, textPaint);

                    textPaint.setTextSize(smallTextSize);
                    canvas.drawText(topTextContent, xCoord, smallLineBaseline, textPaint);

                    textPaint.setTextSize(smallTextSize/2);
                    textPaint.setShadowLayer(0, 1, 1, Color.BLACK);
                    textPaint.setColor(0x21ffffff);

                    brandText = hideBranding ? "" : "SAMPLEBRAND";
                    canvas.drawText(brandText, (widthInScreen-paddingSize)-strokeMarginVariable*2-adjustment, brandingBaseline, textPaint);

                }else if(textAlignment == 3)
                {
                    // Both date lines are centred on the card's midline, and alignment then
                    // switches to right for the branding.
                    textPaint.setTextAlign(Paint.Align.CENTER);

                    canvas.drawText(bottomTextContent, widthInScreen/2, largeLineBaseline, textPaint);

                    textPaint.setTextSize(smallTextSize);
                    canvas.drawText(topTextContent, widthInScreen/2, smallLineBaseline, textPaint);

                    textPaint.setTextSize(smallTextSize/2);
                    textPaint.setShadowLayer(0, 1, 1, Color.BLACK);
                    textPaint.setColor(0x21ffffff);
                    textPaint.setTextAlign(Paint.Align.RIGHT);

                    brandText = hideBranding ? "" : "SAMPLEBRAND";
                    canvas.drawText(brandText, (widthInScreen-paddingSize)-strokeMarginVariable*2-adjustment, brandingBaseline, textPaint);
                }else
                {
                    textPaint.setTextAlign(Paint.Align.LEFT);

                    // Text starts three paddings in from the left edge, instead of using the
                    // stroke-margin offset of alignment 0.
                    float xCoord = paddingSize * 3;
                    canvas.drawText(bottomTextContent, xCoord, largeLineBaseline, textPaint);

                    textPaint.setTextSize(smallTextSize);
                    canvas.drawText(topTextContent, xCoord, smallLineBaseline, textPaint);

                    textPaint.setShadowLayer(0, 1, 1, Color.BLACK);
                    // In this alignment branding keeps the smaller line's size and is drawn brighter.
                    textPaint.setColor(0x61ffffff);

                    brandText = hideBranding ? "" : "SAMPLEBRAND";
                    canvas.drawText(brandText, (widthInScreen-paddingSize)-strokeMarginVariable*2-adjustment, brandingBaseline, textPaint);
                }
            }



            // The outline reuses the image rectangle and a stroke a third of the stroke margin
            // wide, so it traces the picture's edge.
            if(bordered) {

                paint.setStyle(Paint.Style.STROKE);// outline stroke style
                paint.setStrokeWidth(((strokeMarginVariable/3)));
                paint.setColor(0xffffffff);

                rectF.set(paddingSize, paddingSize, widthInScreen - offset, heightInScreen - offset);

                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

            }


            // A paused widget gets a dark translucent cover over the card; with a border it is
            // pulled in by the stroke margin divided by 1.618 so the outline stays visible.
            if(entry.flipped)
            {

                float progressMargin = bordered?strokeMarginVariable/1.618f:0;

                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0x96000000);

                rectF = new RectF();
                rectF.set((paddingSize/2)+progressMargin, (paddingSize/2)+progressMargin, widthInScreen - paddingSize + (paddingSize/4)-progressMargin, (heightInScreen-paddingSize-progressMargin));

                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

            }



            return bitmap;

        } catch(Exception e)
        {
            // Any exception, including from image loading or an activePicget outside entries,
            // yields the plain shadow card instead of a broken image.
            return createShadowBackground(context);
        }

    }

    /**
     * Draws at full width: the configured width, or the screen width when the configured width is
     * 0.
     */
    public Bitmap drawDefaultCard(Context context, WidgetConfig entry, WidgetData widgetData)
    {
        return drawCard(context, entry, 1.0f, widgetData);
    }


    /**
     * Same shadow-and-card layout as createShadowBackground, but with a white card and the
     * placeholder string centred in black.
     */
    public Bitmap createPlaceholder(Context context) {

        float widthInScreen = screenWidthManager(context);

        float heightInScreen = widthInScreen/1.333333f;


        Bitmap bitmap = Bitmap.createBitmap((int) widthInScreen, (int) heightInScreen, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xc8212121);

        Canvas canvas = new Canvas(bitmap);


        RectF rectF;

        float cornerRadius = getCornerRadius(context);

        float paddingSize = getPadding(context);

        rectF = new RectF();
        rectF.set(paddingSize, paddingSize, widthInScreen - paddingSize, heightInScreen - paddingSize);

        paint.setMaskFilter(new BlurMaskFilter(paddingSize/1.618f, BlurMaskFilter.Blur.NORMAL));

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setMaskFilter(null);

        float offset = (paddingSize/2.0f);

        rectF.set(offset, offset, widthInScreen - paddingSize + paddingSize/4f, heightInScreen - paddingSize);

        paint.setColor(0xffffffff);

        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        textPaint.setTextAlign(Paint.Align.CENTER);

        textPaint.setAntiAlias(true);

        textPaint.setColor(0xff000000);

        // A fixed divisor of 12 gives text one twelfth of the card height, for example about 67.5
        // on a 810-high card.
        float baseDivisor = 12f;

        float textScaleFactor = heightInScreen/baseDivisor;

        textPaint.setTextSize(textScaleFactor);

        textPaint.setTypeface(FontProvider.getInstance().getTypeface(context));

        // The y value is the text baseline, so the string sits just above the exact vertical
        // centre.
        canvas.drawText(context.getString(ResourceIds.placeholderText), widthInScreen/2f, heightInScreen/2f, textPaint);

        return bitmap;

    }
}
