package app.cloud

import android.content.Context
import android.util.Log
import app.crypto.MetaStore
import app.crypto.Result
import com.talmelio.azr.model.CloudDateData
import com.talmelio.azr.model.MetaKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import s6.e_2
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Loads the data for the key, either directly or from the local store,
 * falling back to a direct load when no usable local data exists.
 */
suspend fun loadCloudDataCoroutine(
    loader: MetaStore,
    key: MetaKey,
    context: Context,
    cacheKey: String
): Result<CloudDateData> = suspendCoroutine { continuation ->
    // Runs detached from the caller's scope and resumes the caller when done
    CoroutineScope(Dispatchers.IO).launch {
        val result: Result<CloudDateData> = run {
            // When the store reports meta for the key, the local copy is never read and the direct
            // path is taken.
            if (loader.hasMeta(key)) {
                return@run LoadDirectContinuation(context, cacheKey, loader, key)
            }

            val localData = loader.getMeta(key)

            Log.d("CLOUDDB", "Local data $localData")

            // A missing local value falls through to a network load, which also stores the
            // response.
            if (localData == null) {
                // No local data - fetch directly
                return@run directLoadCoroutine(context, cacheKey, loader, key)
            }

            // Try to parse local data
            val parsed = e_2().h(localData, CloudDateData::class.java)
            // Parsed local data is returned without any network call.
            if (parsed != null) {
                Result.success(parsed)
            } else {
                // Local data not parsable - refetch directly
                LoadDirectCopyContinuation(context, cacheKey, loader, key)
            }
        }
        // Every branch yields exactly one Result, so the caller is resumed exactly once.
        continuation.resume(result)
    }
}
