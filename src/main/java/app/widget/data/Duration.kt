/*
 * Mutable holder for one span in several units, each zero until a caller fills it in.
 */
package app.widget.data

/**
 * A span of whole days, also as weeks plus remainingDays, and as hours, minutes and seconds.
 */
class Duration {
    var days: Int = 0
    var weeks: Int = 0
    var remainingDays: Int = 0
    var hours: Long = 0
    var minutes: Long = 0
    var seconds: Long = 0
}
