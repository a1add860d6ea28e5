/*
 * Generic single-method callback that hands one value of type T to its receiver.
 */
package billing

interface ResultCallback<T> {
    fun onResult(product: T)
}
