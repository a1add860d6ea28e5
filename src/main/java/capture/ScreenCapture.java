/*
 * Renders a view's current drawing into a new ARGB_8888 bitmap of the same pixel size.
 */
package capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a bitmap of its size.
 */
public final class ScreenCapture {
    private ScreenCapture() {
    }

    public static Bitmap captureView(View view) {
        // A view not yet laid out has a width or height of 0, and createBitmap rejects a zero size
        // with IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
