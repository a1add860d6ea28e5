/*
 * Each field holds the R.menu id it names; dateFromToday reads date_from_today_menu, and the rest
 * match their resource names.
 */
package app.resources;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class AppMenus {
    public static final int mainMenu = R.menu.main_menu;

    // holidays, date from today, world clock
    public static final int holiday_menu = R.menu.holiday_menu;
    public static final int dateFromToday = R.menu.date_from_today_menu;
    // day page
    public static final int dailyMenu = R.menu.daily_menu;
}
