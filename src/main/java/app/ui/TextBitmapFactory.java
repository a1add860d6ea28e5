/*
 * Renders a string centered onto a newly created bitmap, sizing the text from the view height and
 * optionally adding a shadow.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

public class TextBitmapFactory {
    private static TextBitmapFactory INSTANCE = new TextBitmapFactory();

    private TextBitmapFactory() {
    }

    public static Bitmap createTextBitmap(
            String displayAsText,
            int viewWidth, int viewHeight,
            int textColor, boolean setShadowLayer, Typeface typeface) {
        // Non-positive sizes fall back to 48 so Bitmap.createBitmap gets valid dimensions.
        if (viewHeight <= 0) {
            viewHeight = 48;
        }
        if (viewWidth <= 0) {
            viewWidth = 48;
        }
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);

        Paint paint = new Paint();
        Rect canvasBounds = new Rect();
        canvas.getClipBounds(canvasBounds);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);

        // set text width to scale with view
        paint.getTextBounds(displayAsText, 0, displayAsText.length(), canvasBounds);
        // Integer division applies: a height of 100 gives 20 * 48 = 960, and the text size becomes
        // 960 divided by the measured width; heights below 5 give a size of 0.
        int targetWidth = (viewHeight / 5) * 48;
        float hScaleTextProportionally = targetWidth / (float) canvasBounds.width();
        paint.setTextSize(hScaleTextProportionally);
        int xPos = (canvas.getWidth() / 2);
        int yPos = canvas.getHeight() / 2;

        paint.setFakeBoldText(true);

        if(setShadowLayer) {
            paint.setShadowLayer(10, 1, 1, 0x96212121);
        }

        canvas.drawText(displayAsText, xPos, yPos, paint);
        return bitmap;
    }
}
