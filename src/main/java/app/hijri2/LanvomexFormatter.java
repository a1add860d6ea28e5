/*
 * Turns date-calculation results into display text and measures the span between two calendar
 * dates. The results are yoga, karan, nakshatra, rashi and tithi entries, each carrying an end
 * time. The single-day formatters (formatYoga, formatNakshatra, formatTithi) print the day's
 * entry, then either the same day's skipped entry or, if it directly succeeds it in the cycle, the
 * next day's entry. The list formatters join entries with a "then" label and name a computed
 * successor when the last entry has a timed end. Each end time goes through formatTime, and the
 * span methods start from startOfDay copies checked with isSameDay before ordering them.
 */
package app.hijri2;

import android.content.Context;

import com.talmelio.datecalculation.bean.Karan;
import com.talmelio.datecalculation.bean.Nakshatra;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;
import com.talmelio.datecalculation.bean.Rashi;
import com.talmelio.datecalculation.bean.SimpleDateHourMin;
import com.talmelio.datecalculation.bean.Tithi;
import com.talmelio.datecalculation.bean.Yoga;

import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.ui.NumberLocalizer;
import app.widget.data.DateDifference;
import app.widget.data.Duration;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Formats lanvomex entries and date spans into display text, using the string arrays and strings
 * reached through the given Context. It keeps no state of its own, and one shared instance is
 * handed out by getInstance().
 */
public class LanvomexFormatter {
    /**
     * English abbreviations indexed by the zero-based Calendar.MONTH value (0 is JAN, 11 is DEC),
     * read by formatDayMonth and formatMonthYear instead of the localized resource array.
     */
    public static final String[] monthNames = new String[] {
            "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"
        };
    /**
     * Ordered Sunday first, so Calendar.DAY_OF_WEEK minus one selects the matching entry.
     */
    public static final String[] weekdayNames = new String[] {
            "SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"
        };

    /**
     * Created eagerly when the class loads; with the constructor private, getInstance is the only
     * way to reach an instance.
     */
    private static final LanvomexFormatter instance = new LanvomexFormatter();

    private LanvomexFormatter() {
    }

    /**
     * Renders the end time again as a 12-hour clock in parentheses, for example 13:05 becomes
     * "(01:05PM)" and 00:30 becomes "(12:30AM)". Its digits are ASCII because of Locale.ENGLISH,
     * unlike the localized 24-hour digits printed just before it by every caller.
     */
    private String formatTime(SimpleDateHourMin simpleDateHourMin) {
        String meridian = simpleDateHourMin.getHour() >= 12 ? "PM" : "AM";
        int hour = simpleDateHourMin.getHour() % 12;
        // hour % 12 is 0 for both midnight and noon, so both are shown as 12, and the meridian
        // already chosen from the original hour tells them apart.
        if (hour == 0) {
            hour = 12;
        }
        return "("
                + String.format(Locale.ENGLISH, "%02d", hour)
                + ":"
                + String.format(Locale.ENGLISH, "%02d", simpleDateHourMin.getMin())
                + meridian
                + ")";
    }

    public static LanvomexFormatter getInstance() {
        return instance;
    }

    // Year followed by the zero-based month, as one comparable number.
    private int monthKey(Calendar calendar) {
        // Zero-padding the month keeps keys ordered across a year end, for example December 2024
        // (month 11) gives 202411 and January 2025 gives 202500, which is larger.
        int year = calendar.get(Calendar.YEAR);
        String month = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MONTH));
        return Integer.valueOf(year + month);
    }

    /**
     * Computes years, months and days between two dates in either order. It moves the earlier date
     * forward to the later one's year and month, counts the remaining day-of-month difference, and
     * borrows one month when the later day number is smaller. For example, 2024-01-20 to
     * 2024-03-10 gives months 2, earlier becomes 03-20, and 10 < 20 borrows: days = 29 - 20 + 10 =
     * 19, months = 1.
     */
    public DateDifference dateDifference(Calendar from, Calendar to) {
        // Both ends are midnight copies, so time of day cannot change the result and the caller's
        // calendars are not modified.
        Calendar earlier = startOfDay(from);
        Calendar later = startOfDay(to);
        int months = 0;
        if (isSameDay(earlier, later)) {
            DateDifference dateDifference = new DateDifference();
            dateDifference.setDays(0);
            dateDifference.setMonths(0);
            dateDifference.setYears(0);
            return dateDifference;
        }
        // Same-day pairs have already returned, so this only has to order two distinct days; from
        // here on, earlier holds the smaller date.
        if (from.after(to)) {
            later = startOfDay(from);
            earlier = startOfDay(to);
        }
        int days;
        int years;
        if (later.get(Calendar.YEAR) == earlier.get(Calendar.YEAR)) {
            if (earlier.get(Calendar.MONTH) == later.get(Calendar.MONTH)) {
                // Same year and month: the result is just the gap in day numbers, with years and
                // months left at zero.
                days = Math.abs(later.get(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH));
            } else {
                months = later.get(Calendar.MONTH) - earlier.get(Calendar.MONTH);
                // Calendar.add keeps the day number where the target month allows it and clamps it
                // otherwise, so earlier now sits in later's month on the same or a shorter day.
                earlier.add(Calendar.MONTH, months);
                Calendar previousMonth = (Calendar) earlier.clone();
                previousMonth.add(Calendar.MONTH, -1);
                // Later's day is not before earlier's moved day, so the month count is complete
                // and only the day gap remains.
                if (later.get(Calendar.DAY_OF_MONTH) >= earlier.get(Calendar.DAY_OF_MONTH)) {
                    days = Math.abs(later.get(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH));
                } else {
                    Calendar monthBefore = (Calendar) previousMonth.clone();
                    // Borrow a month: count the days from earlier's day to the end of the month
                    // before later's month, add later's day number, and drop one month from the
                    // count.
                    days = monthBefore.getActualMaximum(Calendar.DAY_OF_MONTH) - monthBefore.get(Calendar.DAY_OF_MONTH) + later.get(Calendar.DAY_OF_MONTH);
                    months--;
                }
            }
            years = 0;
        } else {
            // The raw year gap; moving earlier into later's year lets the month step below work
            // inside a single year.
            years = later.get(Calendar.YEAR) - earlier.get(Calendar.YEAR);
            earlier.set(Calendar.YEAR, later.get(Calendar.YEAR));
            // Later's month is not before earlier's in the shared year, so the full year count
            // stands and the same month-advance and borrow as above is applied.
            if (later.get(Calendar.MONTH) >= earlier.get(Calendar.MONTH)) {
                months = later.get(Calendar.MONTH) - earlier.get(Calendar.MONTH);
                earlier.add(Calendar.MONTH, months);
                Calendar previousMonth = (Calendar) earlier.clone();
                previousMonth.add(Calendar.MONTH, -1);
                if (later.get(Calendar.DAY_OF_MONTH) >= earlier.get(Calendar.DAY_OF_MONTH)) {
                    days = Math.abs(later.get(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH));
                } else {
                    Calendar monthBefore = (Calendar) previousMonth.clone();
                    days = monthBefore.getActualMaximum(Calendar.DAY_OF_MONTH) - monthBefore.get(Calendar.DAY_OF_MONTH) + later.get(Calendar.DAY_OF_MONTH);
                    months--;
                }
            } else {
                // Later's month comes first in the year, so the year count overshoots by one.
                // Earlier is stepped back a year and the months are counted across the year end.
                // For example, 2022-11-10 to 2024-02-05 gives years 1 and months 1 + (11 - 10 + 1)
                // = 3. The day borrow then makes it 1 year, 2 months, 31 - 10 + 5 = 26 days.
                years--;
                earlier.add(Calendar.YEAR, -1);
                months = 1 + (11 - earlier.get(Calendar.MONTH) + later.get(Calendar.MONTH));
                earlier.add(Calendar.MONTH, months);
                Calendar previousMonth = (Calendar) earlier.clone();
                previousMonth.add(Calendar.MONTH, -1);
                if (later.get(Calendar.DAY_OF_MONTH) >= earlier.get(Calendar.DAY_OF_MONTH)) {
                    days = Math.abs(later.get(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH));
                } else {
                    Calendar monthBefore = (Calendar) previousMonth.clone();
                    int remainingInMonth = monthBefore.getActualMaximum(Calendar.DAY_OF_MONTH) - monthBefore.get(Calendar.DAY_OF_MONTH);
                    days = later.get(Calendar.DAY_OF_MONTH) + remainingInMonth;
                    months--;
                }
            }
        }
        DateDifference dateDifference = new DateDifference();
        dateDifference.setDays(days);
        // A borrow from a zero month count leaves -1 here, which is turned into 11 months and one
        // year fewer. For example, 2023-05-20 to 2024-05-10 first gives years 1, months -1, days
        // 30 - 20 + 10 = 20, and ends as 0 years, 11 months, 20 days.
        if (months < 0) {
            months += 12;
            years--;
        }
        dateDifference.setMonths(months);
        dateDifference.setYears(years);
        return dateDifference;
    }

    /**
     * Builds the day's yoga text from name, suffix, localized day number, month and weekday names,
     * localized 24-hour time, formatTime's 12-hour form and the end-time suffix. It then appends
     * one following yoga, or nothing. nextDayData must not be null, because its yoga is read
     * before any check.
     */
    public String formatYoga(Context context, TalmelioLanvomexData data, TalmelioLanvomexData nextDayData) {
        Yoga yoga = data.getYoga();
        String following = "";
        int index;
        String current;
        if (yoga != null) {
            SimpleDateHourMin end = yoga.getEndSimpleDateHourMin();
            String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
            // The end's month is used directly as an array index and its weekday after subtracting
            // one, so these values must fall inside the months and weekdays resource arrays.
            String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
            String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
            String time = formatTime(end);
            current = context.getResources().getStringArray(ArrayRes.yogas)[yoga.getIndex()]
                    + context.getString(ResourceIds.yogaSuffix) + " " + date
                    + " " + month + "," + weekday + " "
                    + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                    + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                    + context.getString(ResourceIds.endTimeSuffix);
            index = yoga.getIndex();
        } else {
            // No current yoga, so no index can follow it.
            index = 404;
            current = "";
        }
        Yoga skippedYoga = data.getSkippedYoga();
        Yoga nextYoga = nextDayData.getYoga();
        // A skipped yoga within the same day takes precedence, and the next day's yoga is then not
        // looked at.
        if (skippedYoga != null) {
            SimpleDateHourMin end = skippedYoga.getEndSimpleDateHourMin();
            String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
            String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
            String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
            String time = formatTime(end);
            following = context.getString(ResourceIds.thenLabel) + " "
                    + context.getResources().getStringArray(ArrayRes.yogas)[skippedYoga.getIndex()]
                    + context.getString(ResourceIds.yogaSuffix) + ", " + date + " " + month + "," + weekday + " "
                    + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                    + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                    + context.getString(ResourceIds.endTimeSuffix);
        } else if (nextYoga != null) {
            int nextIndex = nextYoga.getIndex();
            index++;
            // The next day's yoga is shown only when it is the direct successor in a cycle of 27,
            // for example index 26 is followed by 27 % 27 = 0.
            if (nextIndex == index % 27) {
                SimpleDateHourMin end = nextYoga.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                following = context.getString(ResourceIds.thenLabel) + " "
                        + context.getResources().getStringArray(ArrayRes.yogas)[nextYoga.getIndex()]
                        + context.getString(ResourceIds.yogaSuffix) + ", " + date + " " + month + "," + weekday + " "
                        + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.endTimeSuffix);
            }
        }
        // Either part may be empty, so the result can be "" when there is neither a current nor a
        // following entry.
        return current + following;
    }

    /**
     * Writes every karan of the day in list order, the first without a prefix and each later one
     * after the "then" label, with no other separator between them. After the last one it names
     * the successor. A null or empty list gives "".
     */
    public String formatKaran(Context context, TalmelioLanvomexData data) {
        StringBuffer stringBuffer = new StringBuffer();
        if (data.getKaranList() != null && !data.getKaranList().isEmpty()) {
            int count = 0;
            String karanSuffix = context.getString(ResourceIds.karanSuffix);
            for (Karan karan : data.getKaranList()) {
                SimpleDateHourMin end = karan.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                StringBuilder builder;
                String name;
                // count is 0 only on the first pass, which is what leaves the first entry without
                // the "then" label.
                if (count > 0) {
                    builder = new StringBuilder();
                    builder.append(context.getString(ResourceIds.thenLabel));
                    builder.append(" ");
                    name = context.getResources().getStringArray(ArrayRes.karans)[karan.getIndex()];
                } else {
                    builder = new StringBuilder();
                    name = context.getResources().getStringArray(ArrayRes.karans)[karan.getIndex()];
                }
                stringBuffer.append(builder.append(name).append(karanSuffix).append(" ").toString() + date + " "
                        + month + "," + weekday + " "
                        + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.endTimeSuffix));
                count++;
                // True only on the final element, so the successor is appended exactly once and
                // after all the timed entries.
                if (count == data.getKaranList().size()) {
                    // Karan indexes wrap in a cycle of 60, so index 59 is followed by 0.
                    int nextIndex = (karan.getIndex() + 1) % 60;
                    stringBuffer.append(context.getString(ResourceIds.thenLabel) + " "
                            + context.getResources().getStringArray(ArrayRes.karans)[nextIndex]
                            + karanSuffix + context.getString(ResourceIds.closingSuffix));
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Same structure as formatYoga, with spaces around the nakshatra suffix and a cycle of 27.
     * nextDayData must be non-null.
     */
    public String formatNakshatra(Context context, TalmelioLanvomexData data, TalmelioLanvomexData nextDayData) {
        Nakshatra nakshatra = data.getNakshatra();
        String following = "";
        int index;
        String current;
        if (nakshatra != null) {
            SimpleDateHourMin end = nakshatra.getEndSimpleDateHourMin();
            String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
            String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
            String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
            String time = formatTime(end);
            current = context.getResources().getStringArray(ArrayRes.nakshatras)[nakshatra.getIndex()] + " "
                    + context.getString(ResourceIds.nakshatraSuffix)
                    + " " + date + " " + month + "," + weekday + " "
                    + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context)
                    + ":" + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                    + context.getString(ResourceIds.endTimeSuffix);
            index = nakshatra.getIndex();
        } else {
            // No current nakshatra, so no index can follow it.
            index = 404;
            current = "";
        }
        Nakshatra skippedNakshatra = data.getSkippedNakshatra();
        Nakshatra nextNakshatra = nextDayData.getNakshatra();
        // The same day's skipped nakshatra wins over the next day's one.
        if (skippedNakshatra != null) {
            SimpleDateHourMin end = skippedNakshatra.getEndSimpleDateHourMin();
            String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
            String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
            String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
            String time = formatTime(end);
            following = context.getString(ResourceIds.thenLabel) + " "
                    + context.getResources().getStringArray(ArrayRes.nakshatras)[skippedNakshatra.getIndex()] + " "
                    + context.getString(ResourceIds.nakshatraSuffix) + ", " + date + " " + month + "," + weekday + " "
                    + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                    + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                    + context.getString(ResourceIds.endTimeSuffix);
        } else if (nextNakshatra != null) {
            int nextIndex = nextNakshatra.getIndex();
            index++;
            // Next day's nakshatra is shown only if it follows the current one, for example index
            // 26 is followed by 0.
            if (nextIndex == index % 27) {
                SimpleDateHourMin end = nextNakshatra.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                following = context.getString(ResourceIds.thenLabel) + " "
                        + context.getResources().getStringArray(ArrayRes.nakshatras)[nextNakshatra.getIndex()] + " "
                        + context.getString(ResourceIds.nakshatraSuffix) + ", " + date + " " + month + "," + weekday
                        + " " + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.endTimeSuffix);
            }
        }
        return current + following;
    }

    /**
     * Writes the rashi's end followed by the next rashi's name. A null rashi or a rashi without an
     * end time gives an empty string.
     */
    public String formatRashi(Context context, Rashi rashi) {
        StringBuffer stringBuffer = new StringBuffer();
        if (rashi != null && rashi.getEndSimpleDateHourMin() != null) {
            SimpleDateHourMin end = rashi.getEndSimpleDateHourMin();
            String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
            String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
            String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
            String time = formatTime(end);
            String name = context.getResources().getStringArray(ArrayRes.rashis)[rashi.getIndex()];
            String prefix = name + context.getString(ResourceIds.rashiSuffix) + " ";
            // Rashi indexes wrap in a cycle of 12, so index 11 is followed by 0.
            int nextIndex = (rashi.getIndex() + 1) % 12;
            stringBuffer.append(prefix + date + " " + month + "," + weekday + " "
                    + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context)
                    + ":" + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                    + context.getString(ResourceIds.endTimeSuffix) + context.getString(ResourceIds.thenLabel) + " "
                    + context.getResources().getStringArray(ArrayRes.rashis)[nextIndex]
                    + context.getString(ResourceIds.rashiSuffix) + context.getString(ResourceIds.closingSuffix));
        }
        return stringBuffer.toString();
    }

    /**
     * Same structure as formatYoga but without a name suffix and with a cycle of 30. nextDayData
     * must be non-null.
     */
    public String formatTithi(Context context, TalmelioLanvomexData data, TalmelioLanvomexData nextDayData) {
        Tithi tithi = data.getTithi();
        String following = "";
        int index;
        String current;
        if (tithi != null) {
            SimpleDateHourMin end = tithi.getEndSimpleDateHourMin();
            String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
            String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
            String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
            String time = formatTime(end);
            current = context.getResources().getStringArray(ArrayRes.tithis)[tithi.getIndex()] + " " + date + " "
                    + month + "," + weekday + " "
                    + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                    + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                    + context.getString(ResourceIds.endTimeSuffix);
            index = tithi.getIndex();
        } else {
            // No current tithi, so no index can follow it.
            index = 404;
            current = "";
        }
        Tithi skippedTithi = data.getSkippedTithi();
        Tithi nextTithi = nextDayData.getTithi();
        // The same day's skipped tithi wins over the next day's one.
        if (skippedTithi != null) {
            SimpleDateHourMin end = skippedTithi.getEndSimpleDateHourMin();
            String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
            String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
            String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
            String time = formatTime(end);
            following = context.getString(ResourceIds.thenLabel) + " "
                    + context.getResources().getStringArray(ArrayRes.tithis)[skippedTithi.getIndex()]
                    + ", " + date + " " + month + "," + weekday + " "
                    + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context)
                    + ":" + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                    + context.getString(ResourceIds.endTimeSuffix);
        } else if (nextTithi != null) {
            int nextIndex = nextTithi.getIndex();
            index++;
            // The tithi cycle has 30 entries, so index 29 is followed by 0 here.
            if (nextIndex == index % 30) {
                SimpleDateHourMin end = nextTithi.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                following = context.getString(ResourceIds.thenLabel) + " "
                        + context.getResources().getStringArray(ArrayRes.tithis)[nextTithi.getIndex()]
                        + ", " + date + " " + month + "," + weekday + " "
                        + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.endTimeSuffix);
            }
        }
        return current + following;
    }

    /**
     * Joins the yogas with ", " plus the "then" label, writing an ahoratro entry as its label
     * instead of an end date and time. When the last entry has a timed end, it appends the
     * successor yoga modulo 27 between the following label and suffix. The list must not be empty,
     * because its last element is read after the loop.
     */
    public String formatYogaList(Context context, List<Yoga> list) {
        StringBuffer stringBuffer = new StringBuffer();
        int count = 0;
        for (Yoga yoga : list) {
            String name = context.getResources().getStringArray(ArrayRes.yogas)[yoga.getIndex()];
            String separator = count > 0 ? ", " + context.getString(ResourceIds.thenLabel) + " " : "";
            String details;
            // An ahoratro entry's end time is never read, so only timed entries need
            // getEndSimpleDateHourMin.
            if (yoga.isAhoratro()) {
                details = context.getString(ResourceIds.ahoratroLabel) + context.getString(ResourceIds.closingSuffix);
            } else {
                SimpleDateHourMin end = yoga.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                details = date + " " + month + " " + weekday + " "
                        + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.listEndTimeSuffix);
            }
            stringBuffer.append(separator);
            stringBuffer.append(name);
            stringBuffer.append(context.getString(ResourceIds.yogaSuffix));
            stringBuffer.append(" ");
            stringBuffer.append(details);
            count++;
        }
        // No successor is named when the last entry is ahoratro; its details already end with the
        // closing suffix.
        if (!list.get(list.size() - 1).isAhoratro()) {
            int nextIndex = (list.get(list.size() - 1).getIndex() + 1) % 27;
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingLabel) + " ");
            stringBuffer.append(context.getResources().getStringArray(ArrayRes.yogas)[nextIndex]);
            stringBuffer.append(context.getString(ResourceIds.yogaSuffix));
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingSuffix));
            stringBuffer.append(context.getString(ResourceIds.closingSuffix));
        }
        return stringBuffer.toString();
    }

    /**
     * Same layout as formatYogaList, but an ahoratro karan shows the label without the closing
     * suffix and the successor wraps modulo 60. The list must be non-empty.
     */
    public String formatKaranList(Context context, List<Karan> list) {
        StringBuffer stringBuffer = new StringBuffer();
        int count = 0;
        for (Karan karan : list) {
            String name = context.getResources().getStringArray(ArrayRes.karans)[karan.getIndex()];
            String separator = count > 0 ? ", " + context.getString(ResourceIds.thenLabel) + " " : "";
            String details;
            if (karan.isAhoratro()) {
                details = context.getString(ResourceIds.ahoratroLabel);
            } else {
                SimpleDateHourMin end = karan.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                details = date + " " + month + " " + weekday + " "
                        + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context)
                        + ":" + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.listEndTimeSuffix);
            }
            stringBuffer.append(separator);
            stringBuffer.append(name);
            stringBuffer.append(context.getString(ResourceIds.karanSuffix));
            stringBuffer.append(" ");
            stringBuffer.append(details);
            count++;
        }
        if (!list.get(list.size() - 1).isAhoratro()) {
            // For example, a last karan at index 59 names index 0 as the one that follows.
            int nextIndex = (list.get(list.size() - 1).getIndex() + 1) % 60;
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingLabel) + " ");
            stringBuffer.append(context.getResources().getStringArray(ArrayRes.karans)[nextIndex]);
            stringBuffer.append(context.getString(ResourceIds.karanSuffix));
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingSuffix));
            stringBuffer.append(context.getString(ResourceIds.closingSuffix));
        }
        return stringBuffer.toString();
    }

    /**
     * Same layout as formatYogaList with spaces around the nakshatra suffix and a cycle of 27. The
     * list must be non-empty.
     */
    public String formatNakshatraList(Context context, List<Nakshatra> list) {
        StringBuffer stringBuffer = new StringBuffer();
        int count = 0;
        for (Nakshatra nakshatra : list) {
            String name = context.getResources().getStringArray(ArrayRes.nakshatras)[nakshatra.getIndex()];
            String separator = count > 0 ? ", " + context.getString(ResourceIds.thenLabel) + " " : "";
            String details;
            if (nakshatra.isAhoratro()) {
                details = context.getString(ResourceIds.ahoratroLabel) + context.getString(ResourceIds.closingSuffix);
            } else {
                SimpleDateHourMin end = nakshatra.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                details = date + " " + month + " " + weekday + " "
                        + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.listEndTimeSuffix);
            }
            stringBuffer.append(separator);
            stringBuffer.append(name);
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.nakshatraSuffix));
            stringBuffer.append(" ");
            stringBuffer.append(details);
            count++;
        }
        if (!list.get(list.size() - 1).isAhoratro()) {
            int nextIndex = (list.get(list.size() - 1).getIndex() + 1) % 27;
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingLabel) + " ");
            stringBuffer.append(context.getResources().getStringArray(ArrayRes.nakshatras)[nextIndex]);
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.nakshatraSuffix));
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingSuffix));
            stringBuffer.append(context.getString(ResourceIds.closingSuffix));
        }
        return stringBuffer.toString();
    }

    /**
     * Same layout as formatYogaList without any name suffix and with a cycle of 30. The list must
     * be non-empty.
     */
    public String formatTithiList(Context context, List<Tithi> list) {
        StringBuffer stringBuffer = new StringBuffer();
        int count = 0;
        for (Tithi tithi : list) {
            String name = context.getResources().getStringArray(ArrayRes.tithis)[tithi.getIndex()];
            String separator = count > 0 ? ", " + context.getString(ResourceIds.thenLabel) + " " : "";
            String details;
            if (tithi.isAhoratro()) {
                details = context.getString(ResourceIds.ahoratroLabel) + context.getString(ResourceIds.closingSuffix);
            } else {
                SimpleDateHourMin end = tithi.getEndSimpleDateHourMin();
                String date = NumberLocalizer.toLocalizedDigits(end.getDate(), context);
                String month = context.getResources().getStringArray(ArrayRes.months)[end.getMonth()];
                String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[end.getDayOfWeek() - 1];
                String time = formatTime(end);
                details = date + " " + month + " " + weekday + " "
                        + NumberLocalizer.formatLocalizedInt(end.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(end.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.listEndTimeSuffix);
            }
            stringBuffer.append(separator);
            stringBuffer.append(name);
            stringBuffer.append(" ");
            stringBuffer.append(details);
            count++;
        }
        if (!list.get(list.size() - 1).isAhoratro()) {
            // For example, a last tithi at index 29 names index 0 as the next one.
            int nextIndex = (list.get(list.size() - 1).getIndex() + 1) % 30;
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingLabel) + " ");
            stringBuffer.append(context.getResources().getStringArray(ArrayRes.tithis)[nextIndex]);
            stringBuffer.append(" ");
            stringBuffer.append(context.getString(ResourceIds.followingSuffix));
            stringBuffer.append(context.getString(ResourceIds.closingSuffix));
        }
        return stringBuffer.toString();
    }

    /**
     * ASCII digits and English abbreviations, for example 5 March gives "05 MAR".
     */
    public String formatDayMonth(Calendar calendar) {
        return String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DAY_OF_MONTH)) + " " + monthNames[calendar.get(Calendar.MONTH)];
    }

    /**
     * The year is printed unpadded, for example "MAR 2024".
     */
    public String formatMonthYear(Calendar calendar) {
        return monthNames[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR);
    }

    /**
     * Day and year go through NumberLocalizer while month and weekday come from the resource
     * arrays, for example day 5, month 2, weekday 3 reads the months entry at 2 and the weekdays
     * entry at 2.
     */
    public String formatDate(Context context, Calendar calendar) {
        String month = context.getResources().getStringArray(ArrayRes.months)[calendar.get(Calendar.MONTH)];
        String weekday = context.getResources().getStringArray(ArrayRes.weekdays)[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        return NumberLocalizer.toLocalizedDigits(calendar.get(Calendar.DAY_OF_MONTH), context) + " " + month + " " + weekday + " "
                + NumberLocalizer.toLocalizedDigits(calendar.get(Calendar.YEAR), context);
    }

    /**
     * Day-month-year with two-digit fields and ASCII digits. One is added because Calendar.MONTH
     * is zero-based, so 5 March 2024 gives "05-03-2024".
     */
    public String formatNumericDate(Context context, Calendar calendar) {
        String month = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.MONTH) + 1);
        String day = String.format(Locale.ENGLISH, "%02d", calendar.get(Calendar.DAY_OF_MONTH));
        return day + "-" + month + "-" + calendar.get(Calendar.YEAR);
    }

    /**
     * Gregorian rule: 2000 is a leap year by the 400 test, 1900 fails the 100 test, and 2024
     * passes the 4 test.
     */
    public boolean isLeapYear(int year) {
        if (year % 400 == 0) {
            return true;
        }
        return year % 4 == 0 && year % 100 != 0;
    }

    /**
     * Compares YEAR and DAY_OF_YEAR, so time of day plays no part. Each calendar is read
     * in its own time zone.
     */
    public boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Both fields are read in each calendar's own time zone, and day and time play no part.
     */
    public boolean isSameMonth(Calendar first, Calendar second) {
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.MONTH) == second.get(Calendar.MONTH);
    }

    /**
     * Returns the signed number of days from `from` to `to`, negative when `from` is later. The
     * count is the days left in the earlier month, plus each full month in between, plus the later
     * day number. For example, 2024-01-20 to 2024-03-10 gives 11 + 29 + 10 = 50.
     */
    public int daysBetween(Calendar from, Calendar to) {
        Calendar earlier = startOfDay(from);
        Calendar later = startOfDay(to);
        int fullMonthDays = 0;
        if (isSameDay(earlier, later)) {
            return 0;
        }
        // This check comes before the swap, so a reversed pair within one month gives its negative
        // gap directly, for example the 15th to the 10th gives -5.
        if (later.get(Calendar.YEAR) == earlier.get(Calendar.YEAR) && earlier.get(Calendar.MONTH) == later.get(Calendar.MONTH)) {
            return later.get(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH);
        }
        int sign;
        if (from.after(to)) {
            later = startOfDay(from);
            earlier = startOfDay(to);
            sign = -1;
        } else {
            sign = 1;
        }
        int remainingInFirstMonth = earlier.getActualMaximum(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH);
        // Stepping to the 1st and then back one day lands on the last day of the month before
        // later's month. Its key marks the last month that is counted in full.
        Calendar monthBeforeLast = (Calendar) later.clone();
        monthBeforeLast.set(Calendar.DAY_OF_MONTH, 1);
        monthBeforeLast.add(Calendar.DAY_OF_MONTH, -1);
        int lastFullMonthKey = monthKey(monthBeforeLast);
        Calendar cursor = (Calendar) earlier.clone();
        while (true) {
            // Setting the day to 1 after add keeps the cursor on the first of each month even when
            // add has clamped a day such as the 31st.
            cursor.add(Calendar.MONTH, 1);
            cursor.set(Calendar.DAY_OF_MONTH, 1);
            if (monthKey(cursor) > lastFullMonthKey) {
                // The cursor has reached later's month, so the full-month days are combined with
                // both partial months and the sign is applied.
                return (fullMonthDays + later.get(Calendar.DAY_OF_MONTH) + remainingInFirstMonth) * sign;
            }
            fullMonthDays += cursor.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Counts whole days the same way as daysBetween but without a sign, and expands them into
     * weeks with leftover days and whole-day hours, minutes and seconds. For example, 50 days
     * gives 7 weeks 1 day, 1200 hours, 72000 minutes and 4320000 seconds. A same-day pair gives
     * all zeros.
     */
    public Duration durationBetween(Calendar from, Calendar to) {
        Calendar earlier = startOfDay(from);
        Calendar later = startOfDay(to);
        int fullMonthDays = 0;
        if (isSameDay(earlier, later)) {
            Duration duration = new Duration();
            duration.setDays(0);
            duration.setWeeks(0);
            duration.setRemainingDays(0);
            duration.setHours(0L);
            duration.setMinutes(0L);
            duration.setSeconds(0L);
            return duration;
        }
        if (later.get(Calendar.YEAR) == earlier.get(Calendar.YEAR) && earlier.get(Calendar.MONTH) == later.get(Calendar.MONTH)) {
            // Math.abs makes the same-month result unsigned, matching the swap used for longer
            // spans.
            int days = Math.abs(later.get(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH));
            Duration duration = new Duration();
            duration.setDays(days);
            duration.setWeeks(days / 7);
            duration.setRemainingDays(days % 7);
            // The 24L literal makes this and the following products long arithmetic.
            long hours = days * 24L;
            duration.setHours(hours);
            long minutes = hours * 60L;
            duration.setMinutes(minutes);
            duration.setSeconds(minutes * 60L);
            return duration;
        }
        if (from.after(to)) {
            later = startOfDay(from);
            earlier = startOfDay(to);
        }
        int remainingInFirstMonth = earlier.getActualMaximum(Calendar.DAY_OF_MONTH) - earlier.get(Calendar.DAY_OF_MONTH);
        Calendar monthBeforeLast = (Calendar) later.clone();
        monthBeforeLast.set(Calendar.DAY_OF_MONTH, 1);
        monthBeforeLast.add(Calendar.DAY_OF_MONTH, -1);
        int lastFullMonthKey = monthKey(monthBeforeLast);
        Calendar cursor = (Calendar) earlier.clone();
        while (true) {
            cursor.add(Calendar.MONTH, 1);
            cursor.set(Calendar.DAY_OF_MONTH, 1);
            if (monthKey(cursor) > lastFullMonthKey) {
                break;
            }
            fullMonthDays += cursor.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        // Partial first month, full months, then later's day number, computed as in daysBetween.
        int days = fullMonthDays + later.get(Calendar.DAY_OF_MONTH) + remainingInFirstMonth;
        int weeks = days / 7;
        int remainingDays = days % 7;
        Duration duration = new Duration();
        duration.setDays(days);
        duration.setWeeks(weeks);
        duration.setRemainingDays(remainingDays);
        long hours = days * 24L;
        duration.setHours(hours);
        long minutes = hours * 60L;
        duration.setMinutes(minutes);
        duration.setSeconds(minutes * 60L);
        return duration;
    }

    /**
     * Returns a clone set to midnight: HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND are zeroed. The
     * argument itself is not changed.
     */
    public Calendar startOfDay(Calendar calendar) {
        Calendar dayStart = (Calendar) calendar.clone();
        // HOUR_OF_DAY is the 24-hour field, so afternoon times are cleared to midnight as well.
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        dayStart.set(Calendar.MINUTE, 0);
        dayStart.set(Calendar.SECOND, 0);
        dayStart.set(Calendar.MILLISECOND, 0);
        return dayStart;
    }
}
