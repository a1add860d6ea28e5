package app.lanvomex;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Bengali (Bangladesh) calendar arithmetic. The year starts on 14 April (1 Boishakh). In the
 * modern rule (2019) Boishakh to Ashwin have 31 days, Kartik to Magh and Chaitra 30, and Falgun 29,
 * or 30 in a Gregorian leap year. In the older rule (1987) Boishakh to Bhadro have 31 days, the
 * rest 30, and Falgun 31 in a leap year. Months are indexed from 0 (Boishakh).
 */
public final class CalendarConverter {
    private static final CalendarConverter INSTANCE = new CalendarConverter();
    private static final int[] MODERN_LENGTHS = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 29, 30};
    private static final int[] OLDER_LENGTHS = {31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30, 30};
    private static final int FALGUN = 10;

    private CalendarConverter() {
    }

    public static CalendarConverter getInstance() {
        return INSTANCE;
    }

    public int getRegionalYear(Calendar calendar) {
        return calendar.get(Calendar.YEAR) - (beforeNewYear(calendar) ? 594 : 593);
    }

    public int getRegionalMonth(Calendar calendar, boolean modern) {
        return locate(calendar, modern)[0];
    }

    public int getRegionalDay(Calendar calendar, boolean modern) {
        return locate(calendar, modern)[1];
    }

    private static boolean beforeNewYear(Calendar calendar) {
        int month = calendar.get(Calendar.MONTH);
        return month < Calendar.APRIL || (month == Calendar.APRIL && calendar.get(Calendar.DAY_OF_MONTH) < 14);
    }

    /**
     * The month index and day of month of a date, counted in days from the last 14 April. Falgun
     * holds the leap day of the Gregorian year that ends the regional year.
     */
    private static int[] locate(Calendar calendar, boolean modern) {
        int year = calendar.get(Calendar.YEAR);
        int newYear = beforeNewYear(calendar) ? year - 1 : year;
        Calendar start = new GregorianCalendar(newYear, Calendar.APRIL, 14);
        Calendar day = new GregorianCalendar(year, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        int days = (int) Math.round((day.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        boolean leap = new GregorianCalendar().isLeapYear(newYear + 1);
        int[] lengths = modern ? MODERN_LENGTHS : OLDER_LENGTHS;
        int month = 0;
        while (true) {
            int length = lengths[month] + (month == FALGUN && leap ? 1 : 0);
            if (days < length) {
                return new int[]{month, days + 1};
            }
            days -= length;
            month++;
        }
    }
}
