/*
 * Generic over the loaded value's type; failure takes any Throwable, not only exceptions.
 */
package app.crypto

/**
 * Gets the outcome of a cloud load: the value, or the exception it failed with.
 */
interface Callback<T> {
    fun onSuccess(result: T)
    fun onFailure(throwable: Throwable)
}
