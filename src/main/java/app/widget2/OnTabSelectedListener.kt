/*
 * Single-method callback for a tab choice, passed the tab's position.
 */
package app.widget2

/**
 * Told the index of the tab the user picked.
 */
interface OnTabSelectedListener {
    fun onTabSelected(index: Int)
}
