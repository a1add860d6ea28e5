/*
 * getInstance builds the queue on its first call and returns that same object on every later call,
 * whatever context is passed then; add forwards each request to that one queue.
 */
package app.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue, made on first use with the application context.
 */
public class DeviceIdProvider {
    private static DeviceIdProvider instance;
    private final RequestQueue requestQueue;

    private DeviceIdProvider(Context context) {
        // Only the application context is kept, so an Activity passed in is not held for the life
        // of the process.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized DeviceIdProvider getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceIdProvider(context);
        }
        return instance;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }
}
