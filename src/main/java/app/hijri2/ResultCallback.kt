/*
 * A single-method callback that hands back a result of type T, so a Kotlin lambda can implement
 * it.
 */
package app.hijri2

fun interface ResultCallback<T> {
    fun onResult(result: T)
}
