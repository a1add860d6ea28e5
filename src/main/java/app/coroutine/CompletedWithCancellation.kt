package app.coroutine

/**
 * A result paired with the handler to invoke upon its cancellation.
 *
 * @param [result] the result.
 * @param [onCancellation] the cancellation handler.
 */
data class CompletedWithCancellation(
    @JvmField val result: Any?,
    @JvmField val onCancellation: (cause: Throwable) -> Unit
)
