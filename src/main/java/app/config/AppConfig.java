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
