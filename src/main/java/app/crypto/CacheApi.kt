/*
 * loadCached suspends and may return null; storeCached does not suspend.
 */
package app.crypto

/**
 * Where a function's answers are kept between calls, by a key the caller derives from the call.
 */
interface CacheApi {
    suspend fun loadCached(key: String): CacheFunctionResponse?
    fun storeCached(key: String, data: CacheFunctionResponse)
}
