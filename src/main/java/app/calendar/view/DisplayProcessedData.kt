/*
 * Mutable holder for text lines, a height and state codes.
 */
package app.calendar.view

import holiday.StateCode

data class DisplayProcessedData (var lines: List<String>, var height: Float, var codes : MutableList<StateCode>)
