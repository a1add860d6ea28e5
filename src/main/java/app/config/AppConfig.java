/*
 * Turns years, 0-based months and dates into the string ids and SQL LIKE patterns of the database
 * tables, and into preference keys. Every format uses Locale.ENGLISH so that digits stay ASCII.
 * Months are coded as letters through monthToCode, and readMonthCode and readDay take such ids
 * apart again. The class holds no state, and one instance is shared.
 */
package app.config;

import java.util.Calendar;
import java.util.GregorianCalendar;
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
        // For example (2025, 3) gives "0202503"; a year above 9999 makes the id longer.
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
        // "%%" writes a literal percent sign, so 2025 gives "2025%".
        return String.format(Locale.ENGLISH, "%04d%%", year);
    }

    /**
     * Days since 1 January 1970 of the calendar's local date.
     */
    public long getDayNumber(Calendar calendar) {
        // Adding the zone and DST offsets turns UTC milliseconds into local wall-clock
        // milliseconds. floorDiv keeps times before 1970 on the right day: a local time of -1 ms
        // is day -1, not day 0.
        long local = calendar.getTimeInMillis() + calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);
        return Math.floorDiv(local, DAY_MILLIS);
    }

    /**
     * The LIKE pattern of a Gregorian month's day rows in obj_store_day, whose ids are
     * "yyyy-" + the month code + the day, e.g. "2025-D14" for 14 April 2025.
     */
    public String getYearMonthKey(int year, int month) {
        return String.format(Locale.ENGLISH, "%04d-%c%%", year, monthToCode(month));
    }

    /**
     * The LIKE pattern of a month's rows in obj_store_static, the days that fall on the same date
     * every year: "21" + the month code + the day, e.g. "21L16" for 16 December.
     */
    public String getMonthKey(int month) {
        return String.format(Locale.ENGLISH, "21%c%%", monthToCode(month));
    }

    /**
     * The id of a month's row of category day lists: "22", the year and the month code.
     */
    public String getFestivalKey(int year, int month) {
        return String.format(Locale.ENGLISH, "22%04d%c", year, monthToCode(month));
    }

    /**
     * The letter of a 0-based month: 'A' for January.
     */
    public int monthToCode(int month) {
        return 'A' + month;
    }

    public int readMonthCode(String key, int index) {
        // Returns the letter's code; subtracting 'A' gives the 0-based month, so 'L' gives 11.
        return key.charAt(index);
    }

    /**
     * The day that follows the month code at index.
     */
    public int readDay(String key, int index) {
        // For "21L16" with index 2 this parses "16". Anything other than digits after the code
        // throws NumberFormatException.
        return Integer.parseInt(key.substring(index + 1));
    }

    public int charToMonthCode(char code) {
        return code;
    }

    /**
     * year * 1000 + the day of the year, so that two days of one year differ by their distance.
     */
    public long toDayNumber(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(year, month, day);
        // For example, 1 February 2025 gives 2025032. Across a year end the gap is not the
        // distance: 31 December 2024 is 2024366 and 1 January 2025 is 2025001.
        return year * 1000L + calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The preference key of a month's holiday day mask under a calculation mode.
     */
    public String buildMonthKey(String monthKey, int mode) {
        // For example, "0202503" with mode 2 gives "0202503_2".
        return monthKey + "_" + mode;
    }

    /**
     * The first year of the pages: the year in a month table's first key.
     */
    public int regionalBaseYear(String firstKey) {
        // The key's first character is skipped, so "0202503" gives 2025.
        return Integer.parseInt(firstKey.substring(1, 5));
    }

    public int gregorianBaseYear(String firstKey) {
        return regionalBaseYear(firstKey);
    }

    // notifications and background sync

    /**
     * The start of a Gregorian month's day row ids in obj_store_day: "yyyy-" + the month code; the
     * day follows, e.g. "2025-D" + 14.
     */
    public String getYearMonthPrefix(int year, int month) {
        return String.format(Locale.ENGLISH, "%04d-%c", year, monthToCode(month));
    }

    /**
     * The start of a month's row ids in obj_store_static: "21" + the month code, e.g. "21L" + 16.
     */
    public String getMonthPrefix(int month) {
        return String.format(Locale.ENGLISH, "21%c", monthToCode(month));
    }

    /**
     * The preference key of the event-day mask (bit day-1) of the calendar's Gregorian month in a
     * panji space ("" for none).
     */
    public String getSyncKey(Calendar calendar, String space) {
        // The fields are read in the calendar's own zone; April 2025 with space "x" gives
        // "D0202503_x".
        return "D" + getModelId(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)) + "_" + space;
    }
}
