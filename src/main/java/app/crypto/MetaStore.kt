package app.crypto

import com.talmelio.azr.model.MetaKey

/**
 * getMeta returns a non-null String, so check hasMeta first when a key may be absent. setMeta does
 * not suspend.
 */
interface MetaStore {
    suspend fun getMeta(key: MetaKey): String
    suspend fun hasMeta(key: MetaKey): Boolean
    fun setMeta(key: MetaKey, value: String)
}
