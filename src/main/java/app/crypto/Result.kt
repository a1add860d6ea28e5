/*
 * Only success and failure can create one. Success means exc is null, so success(null) still
 * counts as a success.
 */
package app.crypto

/**
 * The outcome of a cloud load: the value on success, the exception on failure.
 */
class Result<T> private constructor(val value: T?, val exc: Throwable?) {

    val isSuccess: Boolean get() = exc == null

    val isFailure: Boolean get() = exc != null

    companion object {
        fun <T> success(value: T): Result<T> = Result(value, null)

        fun <T> failure(exc: Throwable): Result<T> = Result(null, exc)
    }
}
