/*
 * Pairs a read-only dates list with filterDates, which can be reassigned.
 */
package app.calendar.view

data class ProcessedListModel(
    val dates: List<ProcessedListItem>,
    var filterDates: List<ProcessedListItem>
)
