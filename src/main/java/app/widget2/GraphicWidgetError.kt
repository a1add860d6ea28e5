/*
 * Carries an error code, its message text and a displayMessage flag.
 */
package app.widget2

data class GraphicWidgetError(
    val code: Int,
    val message: String,
    val displayMessage: Boolean
)
