/*
 * Unlike Callback, it carries an integer error code along with the exception.
 */
package app.crypto

/**
 * Gets a remote function's decoded answer, or an error code with its cause.
 */
interface Listener<T> {
    fun onResult(result: T)
    fun onError(code: Int, exp: Exception)
}
