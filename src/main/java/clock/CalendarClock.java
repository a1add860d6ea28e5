package clock;

import java.util.Calendar;

/**
 * The current date and time as a Calendar in the device's time zone.
 */
public final class CalendarClock {

    private CalendarClock() {
    }

    public static Calendar now() {
        return Calendar.getInstance();
    }
}
