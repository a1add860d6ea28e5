package app.network

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

/**
 * The app's one Volley request queue, made on first use.
 */
object DeviceIdProvider {

    @Volatile
    private var requestQueue: RequestQueue? = null

    fun getRequestQueue(context: Context): RequestQueue =
        requestQueue ?: synchronized(this) {
            requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }
        }
}
