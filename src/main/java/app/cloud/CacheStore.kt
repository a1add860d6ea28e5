/*
 * Stores strings in private SharedPreferences; get returns null for a key that was never saved.
 */
package app.cloud

import android.content.Context

/**
 * The cloud documents and their versions kept on the device, by key, in the preferences file
 * "cloud_cache".
 */
object CacheStore {

    private fun prefs(context: Context) = context.getSharedPreferences("cloud_cache", Context.MODE_PRIVATE)

    fun get(context: Context, key: String): String? = prefs(context).getString(key, null)

    fun save(context: Context, key: String, value: String) {
        // commit writes synchronously before it returns, so save blocks its caller.
        prefs(context).edit().putString(key, value).commit()
    }
}
