package listeners

import app.calendar.view.DayCategory

/**
 * Receives the day categories a month page can filter by, with the page's filter.
 */
interface ChangeListener {
    fun onFiltersLoaded(loadedFilters: List<DayCategory>, listener: FilterListener)
}
