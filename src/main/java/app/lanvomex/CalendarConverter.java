/*
 * Converts between Gregorian Calendars and Bengali dates by counting days from 14 April through
 * the month-length tables, and maps pager positions to regional months. toCalendar walks forward
 * from 1 Boishakh, and locate walks the same table from a date, so the two agree under either
 * rule. Regional year Y begins in Gregorian year Y + 593.
 */
package app.lanvomex;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Bengali (Bangladesh) calendar arithmetic. The year starts on 14 April (1 Boishakh). In the
 * modern rule (2019) Boishakh to Ashwin have 31 days, Kartik to Magh and Chaitra 30, and Falgun 29,
 * or 30 in a Gregorian leap year. In the older rule (1987) Boishakh to Bhadro have 31 days, the
 * rest 30, and Falgun 31 in a leap year. Months are indexed from 0 (Boishakh).
 */
public final class CalendarConverter {
    private static final CalendarConverter INSTANCE = new CalendarConverter();
    /**
     * Each table adds up to 365 days; with the leap day a year has 366.
     */
    private static final int[] MODERN_LENGTHS = {31, 31, 31, 31, 31, 31, 30, 30, 30, 30, 29, 30};
    private static final int[] OLDER_LENGTHS = {31, 31, 31, 31, 31, 30, 30, 30, 30, 30, 30, 30};
    private static final int FALGUN = 10;

    private CalendarConverter() {
    }

    public static CalendarConverter getInstance() {
        return INSTANCE;
    }

    public int getRegionalYear(Calendar calendar) {
        // For example, 14 April 2025 falls in 1432 and 13 April 2025 in 1431.
        return calendar.get(Calendar.YEAR) - (beforeNewYear(calendar) ? 594 : 593);
    }

    public int getRegionalMonth(Calendar calendar, boolean modern) {
        return locate(calendar, modern)[0];
    }

    public int getRegionalDay(Calendar calendar, boolean modern) {
        return locate(calendar, modern)[1];
    }

    /**
     * The month of a page, the pages running twelve a year.
     */
    public int getMonthIndex(int page) {
        return page % 12;
    }

    public int getYearIndex(int baseYear, int page) {
        return baseYear + page / 12;
    }

    /**
     * The Gregorian date of a regional date; month is 0-based.
     */
    public Calendar toCalendar(int year, int month, int day, boolean modern) {
        Calendar calendar = new GregorianCalendar(year + 593, Calendar.APRIL, 14);
        for (int m = 0; m < month; m++) {
            // getMonthLength counts months from 1, hence m + 1 for this 0-based loop index.
            calendar.add(Calendar.DAY_OF_MONTH, getMonthLength(m + 1, year, modern));
        }
        // For example, (1432, 1, 5) gives 14 April 2025 + 31 + 4 days, which is 19 May 2025.
        calendar.add(Calendar.DAY_OF_MONTH, day - 1);
        return calendar;
    }

    /**
     * The days of a regional month; month is 1-based.
     */
    public int getMonthLength(int month, int year, boolean modern) {
        // Falgun of regional year Y falls in February of Y + 594, so that year decides the leap
        // day. Falgun of 1430 is in 2024 and has 30 days under the modern rule.
        boolean leap = new GregorianCalendar().isLeapYear(year + 594);
        int[] lengths = modern ? MODERN_LENGTHS : OLDER_LENGTHS;
        return lengths[month - 1] + (month - 1 == FALGUN && leap ? 1 : 0);
    }

    /**
     * The days of the month before a regional month; month is 1-based.
     */
    public int getGrade(int month, int year, boolean modern) {
        return month == 1 ? getMonthLength(12, year - 1, modern) : getMonthLength(month - 1, year, modern);
    }

    /**
     * The column of a regional month's first day in the month grid, which begins on Friday, the
     * weekly holiday (the day list turns it back into a weekday); month is 1-based.
     */
    public int getPrefixDays(int month, int year, boolean modern) {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so Friday maps to 0 and Thursday to 6. 1
        // Boishakh 1432 is a Monday and gives 3.
        return (toCalendar(year, month - 1, 1, modern).get(Calendar.DAY_OF_WEEK) + 1) % 7;
    }

    /**
     * The Gregorian year or years of the regional month at a page, e.g. "2025" or "2025-26".
     */
    public String formatMonthLabel(int baseYear, int page) {
        int year = getYearIndex(baseYear, page);
        int month = getMonthIndex(page);
        // Only the modern rule is used here. For example, with base 1431, page 8 is Poush, which
        // runs from 16 December 2024 to 14 January 2025 and gives "2024-25".
        Calendar start = toCalendar(year, month, 1, true);
        Calendar end = toCalendar(year, month, getMonthLength(month + 1, year, true), true);
        int first = start.get(Calendar.YEAR);
        int last = end.get(Calendar.YEAR);
        return first == last ? String.valueOf(first) : first + "-" + String.format(Locale.ENGLISH, "%02d", last % 100);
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
        // Rebuilding the date from its fields drops the time of day, and rounding absorbs a 23- or
        // 25-hour day across a DST change.
        int days = (int) Math.round((day.getTimeInMillis() - start.getTimeInMillis()) / 86400000.0);
        // newYear + 1 is the Gregorian year of this regional year's Falgun, the same year
        // getMonthLength uses.
        boolean leap = new GregorianCalendar().isLeapYear(newYear + 1);
        int[] lengths = modern ? MODERN_LENGTHS : OLDER_LENGTHS;
        int month = 0;
        // The loop always returns, because the months hold more days than any date's offset. For
        // example, 19 May 2025 is 35 days on, which gives month 1, day 5.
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
