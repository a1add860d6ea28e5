/*
 * The receiver gets both the categories and the FilterListener to call with one of them.
 */
package listeners;

import java.util.List;

import app.calendar.view.DayCategory;

/**
 * Receives the day categories a month page can filter by, with the page's filter.
 */
public interface ChangeListener {
    void onFiltersLoaded(List<DayCategory> loadedFilters, FilterListener listener);
}
