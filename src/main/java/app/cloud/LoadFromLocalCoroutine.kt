package app.cloud

import android.content.Context
import com.talmelio.azr.model.MetaKey

/**
 * Reads the cached data for the key's data key from the local cache loader.
 */
suspend fun loadFromLocalCoroutine(context: Context, key: MetaKey): String? {
    // Looks up by the key's dataKey only, through a new loader each call.
    return CloudCacheLookUP(context).getCache(key.dataKey)
}
