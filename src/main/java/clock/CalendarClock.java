/*
 * Static helpers over Calendar and TimeZone: now and calendarAt work in the device's default zone,
 * getCalendar works in a named zone, and parse turns "yyyy-MM-dd" text into a Calendar. Each call
 * builds a fresh Calendar, so a caller may change what it gets back without affecting other
 * callers.
 */
package clock;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The current date and time as a Calendar, and dates read from "yyyy-MM-dd" text.
 */
public final class CalendarClock {

    private CalendarClock() {
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }

    /**
     * Now in the given time zone, e.g. "Asia/Dhaka"; an unknown id gives GMT.
     */
    public static Calendar getCalendar(String zoneId) {
        return Calendar.getInstance(TimeZone.getTimeZone(zoneId));
    }

    /**
     * The moment millis (epoch milliseconds) in the device's time zone.
     */
    public static Calendar calendarAt(long millis) {
        Calendar calendar = now();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /**
     * The start of the day a "yyyy-MM-dd" text names, in the device's time zone.
     */
    public static Calendar parse(String date) {
        Calendar calendar = now();
        try {
            // A new lenient formatter is made on each call, so no parser state is shared.
            // Out-of-range fields roll over ("2024-02-30" becomes 1 March 2024), and any text
            // after the date is ignored.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a yyyy-MM-dd date: " + date, e);
        }
        return calendar;
    }

    /**
     * Whether the device knows the time zone id, e.g. "Asia/Dhaka".
     */
    public static boolean isValid(String zoneId) {
        // This is an exact, case-sensitive match found by scanning every id the device knows.
        return Arrays.asList(TimeZone.getAvailableIDs()).contains(zoneId);
    }

    /**
     * Whether the time zone keeps the same time as the device's zone.
     */
    public static boolean isLocalZone(String zoneId) {
        // This compares offsets and daylight-saving rules, not ids. An unknown id falls back to
        // GMT, so on a device set to GMT it returns true.
        return TimeZone.getDefault().hasSameRules(TimeZone.getTimeZone(zoneId));
    }
}
