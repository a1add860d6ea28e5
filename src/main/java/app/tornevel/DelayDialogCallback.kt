/*
 * Receives the dialog's cancel or confirm result, with the checkbox state on confirm.
 */
package app.tornevel

interface DelayDialogCallback {
    fun onCancel()
    fun onConfirm(checked: Boolean)
}
