/*
 * Implementers apply the given category to their own list.
 */
package listeners

import app.calendar.view.DayCategory

/**
 * Narrows a list to the days of one category.
 */
interface FilterListener {
    fun setFilter(filter: DayCategory)
}
