package app.crypto

/**
 * A function's answer as it came (still encrypted) and meta, the time it was stored in epoch
 * milliseconds.
 */
data class CacheFunctionResponse(val meta: Long, val response: String?)
