/*
 * Calls a host makes into a calendar page: reload, select day, filter check.
 */
package app.calendar.ui;

public interface CalendarCallbacks {

    void refreshData();

    void onDaySelected(int selectedDay);

    boolean isFilterEnabled();
}
