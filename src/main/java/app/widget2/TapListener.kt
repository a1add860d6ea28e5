/*
 * Single-method callback for a tap on a grid cell, passed that cell's mapping code.
 */
package app.widget2

/**
 * Told the mapping code of the grid cell the user tapped.
 */
interface TapListener {
    fun onTap(mapping: Int)
}
