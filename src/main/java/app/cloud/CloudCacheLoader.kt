/*
 * Wraps CacheStore reads and writes so callers suspend while each store call runs on the IO
 * dispatcher; getCache only delegates to fetchCache.
 */
package app.cloud

import android.content.Context

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CloudCacheLookUP(val context: Context) {

    suspend fun fetchCache(key: String): String? {
        return withContext(Dispatchers.IO) { CacheStore.get(context, key) }
    }

    suspend fun getCache(key: String): String? {
        return fetchCache(key)
    }

    suspend fun saveCache(key: String, value: String) {
        withContext(Dispatchers.IO) { CacheStore.save(context, key, value) }
    }
}
