package app.config;

import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the keys under which the database and the preferences store dates.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The id of a Gregorian month's model in obj_store_month: "0", the year, the 0-based month.
     */
    public String getModelId(int year, int month) {
        return String.format(Locale.ENGLISH, "0%04d%02d", year, month);
    }

    /**
     * The id of a regional month's model in obj_store_month_&lt;panjika&gt;, in the same form.
     */
    public String getHijriModelId(int year, int month) {
        return getModelId(year, month);
    }

    /**
     * The LIKE pattern of a year's holiday ids, which start with the year.
     */
    public String formatYear(int year) {
        return String.format(Locale.ENGLISH, "%04d%%", year);
    }

    /**
     * Days since 1 January 1970 of the calendar's local date.
     */
    public long getDayNumber(Calendar calendar) {
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return Math.floorDiv(local, DAY_MILLIS);
    }
}
