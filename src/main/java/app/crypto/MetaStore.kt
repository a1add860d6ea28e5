package app.crypto

import com.talmelio.azr.model.MetaKey

/**
 * getMeta returns null when nothing is stored under the key. isMetaChanged is true when the key's
 * remote version changed, so the stored copy is stale. setMeta does not suspend.
 */
interface MetaStore {
    suspend fun getMeta(key: MetaKey): String?
    suspend fun isMetaChanged(key: MetaKey): Boolean
    fun setMeta(key: MetaKey, value: String)
}
