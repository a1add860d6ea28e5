/*
 * Builds the string prefixes of day row ids for each table kind. Two of them delegate to
 * AppConfig; the rest join a two-digit kind, an optional four-digit year and AppConfig's month
 * code. A caller appends the day number to get a full id.
 */
package eventkeys;

import java.util.Locale;

import app.config.AppConfig;

/**
 * The starts of a day's row ids in the day tables; the day of the month follows. The month code is
 * AppConfig's letter ('A' for January).
 */
public final class EventKeys {
    private static final EventKeys INSTANCE = new EventKeys();

    private EventKeys() {
    }

    public static EventKeys getInstance() {
        return INSTANCE;
    }

    /**
     * One year's days in obj_store_day: "yyyy-" and the month code, e.g. "2026-L" + 16.
     */
    public String basicKeyPrefix(int year, int month) {
        return AppConfig.getInstance().getYearMonthPrefix(year, month);
    }

    /**
     * One year's days of a second family in obj_store_day: "31", the year and the month code.
     */
    public String motherKeyPrefix(int year, int month) {
        return yearKey("31", year, month);
    }

    /**
     * A year's eclipse days in obj_store_day: "30", the year and the month code, e.g. "302026H" + 12.
     */
    public String planetKeyPrefix(int year, int month) {
        return yearKey("30", year, month);
    }

    /**
     * A year's sankranti days in obj_store_day: "33", the year and the month code, e.g. "332026D" + 14.
     */
    public String sankrantiKeyPrefix(int year, int month) {
        return yearKey("33", year, month);
    }

    /**
     * The days that fall on the same date every year, in obj_store_static: "21" and the month code.
     */
    public String monthKeyPrefix(int month) {
        return AppConfig.getInstance().getMonthPrefix(month);
    }

    /**
     * The Hindu festival days that fall on the same date every year, in obj_store_static: "23" and
     * the month code.
     */
    public String hinduKeyPrefix(int month) {
        // This one is built here with monthToCode, unlike monthKeyPrefix, which leaves the format
        // to AppConfig.
        return String.format(Locale.ENGLISH, "23%c", AppConfig.getInstance().monthToCode(month));
    }

    private String yearKey(String kind, int year, int month) {
        // %04d pads the year to four digits, e.g. 987 gives 0987, and %c writes the month code as
        // one char; Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        return String.format(Locale.ENGLISH, "%s%04d%c", kind, year, AppConfig.getInstance().monthToCode(month));
    }
}
