/*
 * Mutable holder for a span split into years, months and days, each zero until set.
 */
package app.widget.data

/**
 * A span between two dates in whole years, months and days.
 */
class DateDifference {
    var days: Int = 0
    var months: Int = 0
    var years: Int = 0
}
