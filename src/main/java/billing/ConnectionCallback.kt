/*
 * Callback pair reporting whether the billing connection succeeded or failed.
 */
package billing

interface ConnectionCallback {
    fun onSuccess()
    fun onFailure()
}
