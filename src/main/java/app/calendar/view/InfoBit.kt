/*
 * Immutable value pairing an optional Bitmap b with lines of text.
 */
package app.calendar.view

import android.graphics.Bitmap

internal data class InfoBit(val b: Bitmap?, val lines: List<String>)
{
}
