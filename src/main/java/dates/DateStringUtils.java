/*
 * Turns a Calendar into the two candidate row ids of its month and parses such ids back into a
 * Calendar; one shared instance serves all callers.
 */
package dates;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Ids of the danda token rows. A row holds the days of half a month from its first date, and its
 * id is that date as "yyyy-MM-dd": the 1st or the 16th.
 */
public final class DateStringUtils {
    private static final DateStringUtils INSTANCE = new DateStringUtils();

    private DateStringUtils() {
    }

    public static DateStringUtils getInstance() {
        return INSTANCE;
    }

    /**
     * The ids of the rows that may hold the calendar's day: both halves of its month.
     */
    public List<String> getMatcherDates(Calendar calendar) {
        // Calendar.MONTH counts from 0, hence the + 1, and Locale.ENGLISH keeps the digits ASCII
        // on any device; 7 February 2026 gives 2026-02-01 and 2026-02-16.
        String month = String.format(Locale.ENGLISH, "%04d-%02d-", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1);
        return Arrays.asList(month + "01", month + "16");
    }

    public Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            // Default leniency rolls out-of-range fields over, so 2026-02-30 becomes 2 March; the
            // parsed time of day is midnight.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException(date, e);
        }
        return calendar;
    }
}
