/*
 * Holds the text, theme and visibility options for DelayDialog. Only the first five fields need
 * values, and the rest default to null or false.
 */
package app.tornevel

data class DelayDialogConfigs(
        val darkTheme :Boolean,
        val title: String,
        val message: String,
        val positiveButtonText: String,
        val doNotShow : Boolean,
        val callback : DelayDialogCallback? = null,
        val noDelay : Boolean = false,
        val hideCancel: Boolean = false,
        val hideTitle: Boolean = false
)
