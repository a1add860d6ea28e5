/*
 * The constructor compresses the bitmap once into the byte array, the only field serialization
 * writes; getBitmap decodes a new Bitmap from that array on every call.
 */
package app.style;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * A bitmap that can be written with Java serialization, held as PNG bytes.
 */
public class SerializedBitmap implements Serializable {
    private static final long serialVersionUID = 1L;
    private final byte[] png;

    public SerializedBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect on it.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
    }

    public Bitmap getBitmap() {
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
