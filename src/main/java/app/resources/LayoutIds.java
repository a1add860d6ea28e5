package app.resources;

/**
 * Resource ids of the app, by the names the code reads.
 */
public final class LayoutIds {
    public static final int activity_terms = R.layout.activity_terms;
    public static final int calendarLayout = R.layout.activity_calendar;
    public static final int darkNavigationLayout = R.layout.navigation_dark;
    public static final int navigationLayout = R.layout.navigation;
    public static final int fragmentCalendar = R.layout.fragment_calendar_list;
    public static final int monthGridLayout = R.layout.fragment_month_grid;
    public static final int themePickerSheet = R.layout.theme_picker_sheet;
    public static final int weekdayItem = R.layout.weekday_item;
    // Settings, help and auspicious times (issue 8)
    public static final int helpActivity = R.layout.activity_help;
    public static final int help_topic = R.layout.help_topic;
    public static final int help_topic_dark = R.layout.help_topic_dark;
}
