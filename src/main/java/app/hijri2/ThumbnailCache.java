/*
 * Renders drawable resources into square bitmaps and caches them at two levels: an in-memory
 * LruCache sized to an eighth of the heap, and a DiskLruCache of serialized bitmaps opened on a
 * background task. loadBitmap checks memory, then disk, then renders and stores the result in
 * both. renderUncached renders without touching either cache. Until openDiskCache's task succeeds,
 * diskCachePending stays true, so disk reads miss, and disk writes are skipped while diskCache is
 * null. Keys combine resource id, width, height and the dynamic flag.
 */
package app.hijri2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatDrawableManager;
import androidx.collection.LruCache;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.core.FirebaseHelper;
import com.jakewharton.disklrucache.DiskLruCache;
import app.resources.ResourceIds;
import app.style.SerializedBitmap;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ThumbnailCache {

    /**
     * Created on the first getInstance call.
     */
    private static ThumbnailCache instance;
    /**
     * Sized in kilobytes, to match sizeOf.
     */
    private LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;
    /**
     * Guards diskCache and diskCachePending between the opening task and the readers and writers.
     */
    private final Object lock = new Object();
    /**
     * Cleared only when the open succeeds; if DiskLruCache.open throws, it stays true and every
     * disk read returns null.
     */
    private boolean diskCachePending = true;


    private ThumbnailCache() {
        // Heap limit in KB: a 256 MB heap gives 262144, so the cache holds 32768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // A 100x100 ARGB_8888 bitmap is 40000 bytes and counts as 39 KB.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    private void saveBitmap(String key, Bitmap bitmap) {
        // Memory is filled first, so the bitmap is served even if the disk write fails.
        putInMemory(key, bitmap);
        try {
            synchronized (lock) {
                if (diskCache != null) {
                    // edit returns null while another edit of the key is open, and then the disk
                    // write is skipped.
                    DiskLruCache.Editor editor = diskCache.edit(key);
                    if (editor != null) {
                        // Index 0 is the only value slot, because the cache is opened with a value
                        // count of 1.
                        ObjectOutputStream os = new ObjectOutputStream(editor.newOutputStream(0));
                        SerializedBitmap bit = new SerializedBitmap(bitmap);
                        os.writeObject(bit);
                        os.close();
                        editor.commit();
                    }
                }
            }
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
            e.printStackTrace();
        }
    }

    private void putInMemory(String key, Bitmap bitmap) {
        try {
            // The first bitmap stored under a key is kept, and later puts for that key are
            // ignored.
            if (getFromMemory(key) == null) {
                memoryCache.put(key, bitmap);
            }
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
        }
    }

    private Bitmap readFromDisk(String key) {
        // Only the pending flag is read under the lock; the disk read itself runs outside it.
        synchronized (lock) {
            if (diskCachePending) {
                return null;
            }
        }
        Bitmap bitmap = null;
        if (diskCache == null) {
            return null;
        }
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(key);
            if (snapshot == null) {
                return null;
            }

            try {
                ObjectInputStream s = new ObjectInputStream(snapshot.getInputStream(0));
                try {
                    SerializedBitmap serializedBitmap = (SerializedBitmap) s.readObject();

                    // The finally blocks still close the stream and then the snapshot after this
                    // return.
                    return serializedBitmap != null ? serializedBitmap.getBitmap() : null;
                } finally {
                    s.close();
                }
            } finally {
                snapshot.close();
            }
        } catch (Exception e) {
            // A corrupt or unreadable entry counts as a miss, so the caller renders the bitmap
            // again.
            bitmap = null;
            FirebaseHelper.INSTANCE.logException(e);
        }

        return bitmap;
    }

    private Bitmap getFromMemory(String key) {
        return memoryCache.get(key);
    }

    private String buildCacheKey(int resourceId, int w, int h, boolean isdynamic) {
        // Resource id 0x7f080123, width 48, height 64, dynamic gives "7f080123s48x64d". The whole
        // key is lowercase letters and digits, which DiskLruCache requires for keys.
        return new StringBuilder().append(Integer.toHexString(resourceId).toLowerCase())
                .append("s").append(w)
                .append("x").append(h)
                .append((isdynamic ? "D" : "N").toLowerCase())
                .toString();
    }

    private static File cacheFile(Context context, String uniqueName) {
        final String cachePath = context.getCacheDir().getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    public static ThumbnailCache getInstance() {
        if (instance == null) {
            instance = new ThumbnailCache();
        }
        return instance;
    }

    public Bitmap getBitmap(Context ctx, int resourceId, int w, int h) {
        return loadBitmap(ctx, resourceId, w, h, "unknown", false);
    }

    public Bitmap loadBitmap(Context ctx, int resourceId, int w, int h, String resName, boolean isdynamic) {
        String key = buildCacheKey(resourceId, w, h, isdynamic);
        Bitmap bitmap = getFromMemory(key);
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = readFromDisk(key);
        if (bitmap != null) {
            putInMemory(key, bitmap);
            return bitmap;
        }

        // The side length is the smaller of w and h; w 64 and h 48 give 48, and dynamic scales it
        // to 43.2, which becomes 43 px once cast.
        float padding = w > h ? h : w;
        padding = isdynamic ? 0.9f * padding : padding;
        Drawable drawable = null;
        try {
            // From Android M on, AppCompatDrawableManager is used, and below it ContextCompat; if
            // either throws, VectorDrawableCompat is tried.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                drawable = AppCompatDrawableManager.get().getDrawable(ctx, resourceId);
            } else {
                drawable = ContextCompat.getDrawable(ctx, resourceId);
            }
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
            try {
                drawable = VectorDrawableCompat.create(ctx.getResources(), resourceId, null);
            } catch (Exception e1) {
                FirebaseHelper.INSTANCE.logException(e1);
                e1.printStackTrace();
            }
            e.printStackTrace();
        }

        if (drawable != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                // Below Lollipop the drawable is wrapped and mutated so that later changes do not
                // reach its shared constant state.
                drawable = DrawableCompat.wrap(drawable).mutate();
            } catch (Exception e) {
                FirebaseHelper.INSTANCE.logException(e);
            }
        }

        // A null drawable is reported with the key and device model, and nothing is cached, so a
        // later call tries to load it again.
        if (drawable == null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("res_id", key);
                bundle.putString("dev_model", Build.MODEL);
                bundle.putString("res_name", resName);
                bundle.putString("app", ctx.getString(ResourceIds.app_name));
                FirebaseHelper.INSTANCE.logEvent(ctx, "RES_NULL_ISSUE", bundle);
            } catch (Exception e) {
                FirebaseHelper.INSTANCE.logException(e);
            }

            return null;
        }

        Bitmap rendered = Bitmap.createBitmap((int) padding, (int) padding, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(rendered);
        if (isdynamic) {
            // Dynamic icons get a light grey rounded square behind them; a 43 px side gives a
            // corner radius of 43 / 6 = 7 by integer division.
            final RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getWidth());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xf5bdbdbd);
            canvas.drawRoundRect(rect, canvas.getHeight() / 6, canvas.getHeight() / 6, paint);
        }
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        // Only a freshly rendered bitmap is written to both caches.
        saveBitmap(key, rendered);
        return rendered;
    }

    public Bitmap getRoundedBitmap(Context ctx, int resourceId, int w, int h, boolean isdynamic) {
        return  loadBitmap(ctx, resourceId, w, h, "unknown", isdynamic);
    }

    public Bitmap renderBitmap(Context ctx, int resourceId, int w, int h) {
        return renderUncached(ctx, resourceId, w, h, "unknown");
    }

    /**
     * Always renders a new bitmap: it never reads or fills the caches, applies no 0.9 scale and
     * draws no background.
     */
    public Bitmap renderUncached(Context ctx, int resourceId, int w, int h, String resName) {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        float padding = w > h ? h : w;

        Drawable drawable = null;
        try {
            // The fallback order here is ContextCompat, then VectorDrawableCompat, then
            // AppCompatDrawableManager, and the last is tried only when the drawable is still
            // null.
            drawable = ContextCompat.getDrawable(ctx, resourceId);
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
            try {
                drawable = VectorDrawableCompat.create(ctx.getResources(), resourceId, null);
            } catch (Exception e1) {
                FirebaseHelper.INSTANCE.logException(e1);
            }
        }
        if (drawable == null) {
            try {
                drawable = AppCompatDrawableManager.get().getDrawable(ctx, resourceId);
            } catch (Exception e) {
                FirebaseHelper.INSTANCE.logException(e);
            }
        }

        if (drawable != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                drawable = DrawableCompat.wrap(drawable).mutate();
            } catch (Exception e) {
                FirebaseHelper.INSTANCE.logException(e);
            }
        }

        if (drawable == null) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("res_id", String.valueOf(resourceId));
                bundle.putString("dev_model", Build.MODEL);
                bundle.putString("res_name", resName);
                bundle.putString("app", ctx.getString(ResourceIds.app_name));
                FirebaseHelper.INSTANCE.logEvent(ctx, "RES_NULL_ISSUE", bundle);
            } catch (Exception e) {
                FirebaseHelper.INSTANCE.logException(e);
            }
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap((int) padding, (int) padding, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the bitmap is filled white before drawing, so transparent areas come
            // out white.
            canvas.drawColor(Color.WHITE);
        }
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public void openDiskCache(final Context context, final int appVersion) {
        // The cache lives in a "thumbnails" folder under the app cache directory.
        final File cacheDir = cacheFile(context, "thumbnails");
        AsyncTask<Object, Void, Void> task = new AsyncTask<Object, Void, Void>() {
            @Override
            protected Void doInBackground(Object... params) {
                synchronized (lock) {
                    try {
                        // 10 MB disk cache
                        diskCache = DiskLruCache.open(cacheDir,
                                appVersion, 1, 10485760L);
                        diskCachePending = false;
                        // Notifies any thread waiting on lock that the open has finished.
                        lock.notifyAll();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }
        };
        task.execute("");
    }
}
