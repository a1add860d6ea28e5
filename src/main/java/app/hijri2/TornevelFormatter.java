/*
 * Turns sun times and lunar calendar data for one date into localized display strings with inline
 * bold and line-break tags, read through an Android Context. Each format method that takes a time
 * zone and coordinates first gets sunrise and sunset from SunTimesCalculator. Many of them then
 * turn span-table entries, or tithi, rashi and nakshatra end times, into TornevelSegement ranges
 * over the day. A shared set of private helpers prints those ranges as clock times, date prefixes
 * and connector words. The lookup tables are filled once, in the private constructor of the single
 * shared instance. formatTimeAt moves the Calendar it is given, so callers pass it a clone of
 * sunrise; weekday tables are read with DAY_OF_WEEK minus one, so index 0 is Sunday and 6 is
 * Saturday.
 */
package app.hijri2;

import android.content.Context;
import android.text.TextUtils;

import suntimes.SunTimesCalculator;
import suntimes.SunTimesCalculator.CalculationMethod;
import app.lanvomex.DateTimeUtil;
import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.ui.NumberLocalizer;

import com.talmelio.datecalculation.bean.TornevelPoint;
import com.talmelio.datecalculation.bean.TornevelSegement;
import com.talmelio.datecalculation.bean.Nakshatra;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;
import com.talmelio.datecalculation.bean.SimpleDateHourMin;
import com.talmelio.datecalculation.bean.Tithi;
import com.talmelio.v2.help.database.model.EclipseInfo;
import com.talmelio.v2.help.database.model.SangkrantiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Builds the display strings, with inline HTML bold and line-break tags, for the tornevel, tithi,
 * eclipse and sankranti lines. Every offset here is a fraction of 24 hours counted from the
 * sunrise in dayTimes[0]: 0 is sunrise, the daylight fraction is sunset, and 1 is sunrise plus 24
 * hours. For example, a 06:00 sunrise and an 18:30 sunset give a daylight fraction of 12.5 / 24 =
 * 0.5208.
 */
public class TornevelFormatter {

    /**
     * Created eagerly when the class loads; getInstance returns it, and the private constructor
     * keeps other code from making more.
     */
    private static final TornevelFormatter INSTANCE = new TornevelFormatter();

    /**
     * Fills every table. Weekday tables hold seven entries read with DAY_OF_WEEK minus one,
     * rashiIndices holds twelve entries read by rashi index 0 to 11, and each span table holds one
     * string per weekday.
     */
    private TornevelFormatter() {
        weekdayPrimary =
                Arrays.asList(11, 10, 9, 2, 5, 2, 6);
        weekdaySecondary =
                Arrays.asList(5, 18, 7, 20, 9, 22, 11, 24, 1, 26, 3, 16);
        rashiIndices =
                Arrays.asList(5, 18, 7, 20, 9, 22, 11, 24, 1, 26, 3, 16);

        // Thirty entries, one per tithi index 0 to 29, each naming one of the eight strings
        // tithiName knows (0 to 7); formatTithiSchedule reads it for the current, skipped and next
        // tithi.
        tithiNameIndices =
                new int[] {2, 0, 3, 5, 4, 6, 7, 1, 2, 0, 3, 5, 4, 6, 7, 2, 0, 3, 5, 4,
                        6, 7, 1, 2, 0, 3, 5, 4, 6, 1};
        // One-based eighth-of-daylight slot per weekday for formatDirectionalTime; slot n runs
        // from (n - 1) / 8 to n / 8 of the daylight, so Sunday's 4 covers the fourth eighth.
        weekdayTornevelIndices = new int[] {4, 7, 2, 5, 8, 3, 6};

        // One-based daylight eighth slots per weekday for formatDayTornevel; Saturday, index 6,
        // has two entries, which makes the formatter print a second range joined by the
        // alsoConnector string.
        dayTornevelSlots = new int[][] {
                { 5 }, { 2 }, { 6 }, { 3 }, { 7 }, { 4 }, { 1, 8 }
        };
        // Same layout as dayTornevelSlots but counted in eighths of the night from sunset, read by
        // formatNightTornevel.
        nightTornevelSlots = new int[][] {
                { 6 }, { 4 }, { 2 }, { 7 }, { 5 }, { 3 }, { 1, 8 }
        };
        // Span strings read by buildSpans when good is false, that is by formatBadTimes. Each
        // string is "day;night", and each half is NIL or one or more "startXcount" pieces joined
        // by N, where start is a zero-based fifteenth of that half and count is how many
        // fifteenths it covers. "0X1N9X1;1X1N8X4" gives day pieces (0, 1) and (9, 1) and night
        // pieces (1, 1) and (8, 4).
        firstSpanTableA =
                new String[] {
                        "0X1N9X1;1X1N8X4", "12X2;NIL", "NIL;NIL", "10X2;4X2", "0X2N6X3;NIL",
                        "NIL;6X1N13X2", "NIL;NIL"
                };
        firstSpanTableB =
                new String[] {
                        "13X1;NIL", "NIL;NIL", "NIL;0X3", "1X1N10X3;NIL", "NIL;NIL", "NIL;NIL",
                        "NIL;11X1"
                };
        firstSpanTableC =
                new String[] {
                        "13X1;NIL", "NIL;13X1", "11X1N13X1;3X2", "NIL;NIL", "0X1N5X2;NIL",
                        "1X1N5X1;NIL", "0X1N5X3;NIL"
                };
        // Same format as the first span tables, read when buildSpans gets good true, which is
        // formatGoodTimes. In both sets table A serves span groups 0, 3, 4, 9, 10 and 11, table B
        // groups 5 to 8, and table C groups 1 and 2.
        secondSpanTableA =
                new String[] {
                        "1X4;2X2", "0X2N6X3;1X3N7X4", "3X3N9X2N12X2;0X1N4X3N10X2",
                        "0X2N5X2N12X2;1X3N10X5", "NIL;9X3", "0X2N3X3N9X2N13X2;2X2N12X1",
                        "5X4;3X3N8X2N11X2"
                };
        secondSpanTableB =
                new String[] {
                        "1X3N8X4;3X2N8X2N11X4", "0X2N4X3;3X4N11X1", "0X1N2X5;3X1N5X3N10X2N14X1",
                        "0X1N2X1N6X3;1X1N4X8", "0X2N10X2;1X4N8X4N13X2", "0X1N2X3N8X4N13X2;1X4N8X4N13X2",
                        "0X1N2X3N8X4N13X2;9X2"
                };
        secondSpanTableC =
                new String[] {
                        "2X3N8X3;0X2N6X3", "4X2;4X4N10X2", "0X3N5X3N12X1;0X1N8X3",
                        "3X4N10X4;0X5N8X2", "12X3;1X3N8X3N13X2", "8X3;0X3N9X3N13X2",
                        "12X3;1X1N7X3N12X3"
                };
    }
    /**
     * Seven values, one per weekday, that formatWeekdayTithi compares with a tithi index folded
     * into 0 to 14.
     */
    final List<Integer> weekdayPrimary;
    final List<Integer> weekdaySecondary;
    /**
     * Twelve distinct values indexed by rashi; formatRashiTithi compares them with tithi indices
     * and uses indexOf to turn a matching tithi back into its rashi index.
     */
    final List<Integer> rashiIndices;
    final int[] tithiNameIndices;
    public final int[] weekdayTornevelIndices;
    public final int[][] dayTornevelSlots;
    public final int[][] nightTornevelSlots;
    final String[] firstSpanTableA;
    final String[] firstSpanTableB;
    final String[] firstSpanTableC;
    final String[] secondSpanTableA;
    final String[] secondSpanTableB;
    final String[] secondSpanTableC;

    /**
     * 86400; dividing a difference in seconds by it gives a fraction of the sunrise-based day, and
     * multiplying a fraction by it gives seconds back.
     */
    final float SECONDS_PER_DAY = 60f * 60f * 24f;

    /**
     * Maps a name index from tithiNameIndices to its string resource; any index outside 0 to 7
     * returns an empty string without a lookup.
     */
    private String tithiName(Context context, int index) {
        int id;
        switch (index) {
            case 0:
                id = ResourceIds.tithiNameZero;
                break;
            case 1:
                id = ResourceIds.tithiNameOne;
                break;
            case 2:
                id = ResourceIds.tithiNameTwo;
                break;
            case 3:
                id = ResourceIds.tithiNameThree;
                break;
            case 4:
                id = ResourceIds.tithiNameFour;
                break;
            case 5:
                id = ResourceIds.tithiNameFive;
                break;
            case 6:
                id = ResourceIds.tithiNameSix;
                break;
            case 7:
                id = ResourceIds.tithiNameSeven;
                break;
            default:
                return "";
        }
        return context.getString(id);
    }

    /**
     * Turns one span-table string into Span objects: index picks the table group and day, the
     * weekday with Sunday as 0, picks the string. An index outside 0 to 11 gives an empty list,
     * and a day outside 0 to 6 throws ArrayIndexOutOfBoundsException. With good true, index 1 and
     * day 0 read "2X3N8X3;0X2N6X3" from secondSpanTableC, giving day spans (2, 3) and (8, 3) and
     * night spans (0, 2) and (6, 3).
     */
    public List<Span> buildSpans(boolean good, int index, int day) {
        List<Span> spans = new ArrayList<>();
        int table;
        switch (index) {
            case 0:
            case 9:
            case 10:
            case 11:
            case 3:
            case 4:
                table = 0;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
                table = 1;
                break;
            case 1:
            case 2:
                table = 2;
                break;
            default:
                table = -1;
                break;
        }
        // Both table arrays are built in the same A, B, C order, so one group number selects the
        // matching good and bad table.
        if (table != -1) {
            String[][] spantable =
                    new String[][] {secondSpanTableA, secondSpanTableB, secondSpanTableC};
            String[][] backuptable =
                    new String[][] {firstSpanTableA, firstSpanTableB, firstSpanTableC};

            String str;
            if (good) {
                str = spantable[table][day];
            } else {
                str = backuptable[table][day];
            }
            if (!TextUtils.isEmpty(str)) {
                String[] items = str.split(";");
                int i = 0; // day span is first
                // i counts halves even when a half is NIL, so a NIL day half still leaves the
                // night pieces after it flagged as night.
                for (String item : items) {
                    if (!"NIL".equalsIgnoreCase(item)) {
                        // Each piece must be "startXcount" with integer parts; anything else makes
                        // Integer.valueOf throw NumberFormatException or the index 1 lookup throw.
                        for (String range : item.split("N")) {
                            int start = Integer.valueOf(range.split("X")[0]);
                            int count = Integer.valueOf(range.split("X")[1]);
                            spans.add(new Span(start, count, i == 0));
                        }
                    }
                    i++;
                }
            }
        }
        return spans;
    }

    /**
     * One run of fifteenth-slots from a span table; as an inner class, each instance is tied to
     * the TornevelFormatter that made it.
     */
    public class Span {
        public Span(int start, int count, boolean isFirst) {
            startIndex = start;
            slotCount = count;
            first = isFirst;
        }

        /**
         * startIndex is the zero-based first slot, slotCount the number of slots, and first is
         * true for the daylight half and false for the night half.
         */
        public int startIndex;
        public int slotCount;
        public boolean first;
    }

    public static TornevelFormatter getInstance() {
        return INSTANCE;
    }

    /**
     * Formats the good times of the day and night from the span tables.
     */
    public String formatGoodTimes(Context context, Calendar calendar,
                                  TimeZone tz, double lattitude, double longitude, int index) {

        // SunTimesCalculator gets a clone, so the caller's Calendar is untouched; dayTimes[0] is
        // used as sunrise and dayTimes[1] as sunset.
        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        StringBuilder builder = new StringBuilder();
        double fraction =
                ((dayTimes[1].getTimeInMillis() - dayTimes[0].getTimeInMillis()) / 1000d)
                        / SECONDS_PER_DAY;
        // Each half is cut into fifteen equal slots, so day and night slots differ in length
        // unless day and night are equal. With a fraction of 0.5208, daySlot is 0.03472 of a day,
        // 50 minutes, and a night slot is 46 minutes.
        double nightDaySlot = (1d - fraction) / 15d;
        double daySlot = fraction / 15d;

        // for day time table is first then night time
        List<Span> spans = buildSpans(true, index, calendar.get(Calendar.DAY_OF_WEEK) - 1);

        List<TornevelSegement> segments = new ArrayList<>();
        // Day spans count from sunrise and night spans from sunset. With a 06:00 sunrise and
        // 50-minute day slots, span (2, 3) starts at 0.0694, 07:40, and ends at 0.1736, 10:10.
        for (Span span : spans) {
            double start = (span.first) ? 0d : fraction;
            double step = (span.first) ? daySlot : nightDaySlot;
            start += span.startIndex * step;
            double end = start + step * span.slotCount;
            segments.add(new TornevelSegement(start, end, 1, "A"));
        }
        if (segments.size() > 0) {
            int i = 0;
            for (TornevelSegement segment : segments) {
                boolean last = i == segments.size() - 1;
                // A span starting at sunrise gets no from-time, only its end.
                if (segment.getStart() > 0) {
                    builder.append(formatTimeAt(context, (Calendar) dayTimes[0].clone(),
                            segment.getStart()));
                    builder.append(" ");
                }
                // Only the last segment ends with endSuffix; the others get endSuffixContinued and
                // are followed by the thenConnector word.
                builder.append(formatOffsetSpan(context, (Calendar) dayTimes[0].clone(),
                        segment.getEnd(), last));
                if (!last) {
                    builder.append(" ");
                    builder.append(context.getString(ResourceIds.thenConnector));
                    builder.append(" ");
                }
                i++;
            }
        }
        return builder.toString();
    }

    /**
     * Returns the weekday tornevel span of the day; each slot is one eighth of the daytime.
     */
    public String formatDirectionalTime(Context context, Calendar calendar,
                                        TimeZone tz, double lattitude, double longitude) {

        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        double fraction =
                ((dayTimes[1].getTimeInMillis() - dayTimes[0].getTimeInMillis()) / 1000d)
                        / SECONDS_PER_DAY;
        // Daylight is cut into eight equal slots here, not fifteen.
        double octFraction = fraction / 8d;
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // The weekday's slot is one-based, so the range runs from index minus one slots to index
        // slots. With a 12.5-hour day each slot is 93.75 minutes, so Sunday's slot 4 runs from
        // 281.25 to 375 minutes after sunrise.
        int index = weekdayTornevelIndices[day];
        StringBuilder builder = new StringBuilder();

        String label = " <b>" + context.getString(ResourceIds.directionalTimeLabel) + "</b> - ";
        builder.append(label);

        builder.append(formatTimeAt(context, (Calendar) dayTimes[0].clone(),
                index * octFraction - octFraction));
        builder.append(" ");
        // formatOffsetTime prints the end with endSuffix.
        builder.append(formatOffsetTime(context, (Calendar) dayTimes[0].clone(),
                index * octFraction));
        return builder.toString();
    }

    /**
     * Builds the day's rashi segments and the first tithi segment whose tithi index equals the
     * rashiIndices value of one of those rashis. It then prints where that tithi range overlaps
     * the matched rashi, under the rashiTithi label, and returns an empty string when no tithi
     * matches or the ranges do not overlap.
     */
    public String formatRashiTithi(Context context, Calendar calendar,
                                   TalmelioLanvomexData calendarData, TimeZone tz, double lattitude, double longitude) {
        List<TornevelSegement> segments = new ArrayList<>();
        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        // chandraRashi is used as an index into the twelve-entry rashiIndices.
        int chandraRashi = calendarData.getChandraRashi().getIndex();
        List<Integer> rashiList = new ArrayList<>();
        rashiList.add(rashiIndices.get(chandraRashi));

        // A non-null end means the rashi changes during the day. The current rashi runs from
        // sunrise to that end, and the next one, (index + 1) % 12 so 11 wraps to 0, runs to the
        // next sunrise; each rashi segment's weight is its rashi index.
        if (calendarData.getChandraRashi().getEndSimpleDateHourMin() != null) {
            double end = fractionOfDay((Calendar) dayTimes[0].clone(), DateTimeUtil
                    .toCalendar(calendarData.getChandraRashi().getEndSimpleDateHourMin()));
            segments.add(new TornevelSegement(0d, end, chandraRashi, "R"));
            int next = (chandraRashi + 1) % 12;
            segments.add(new TornevelSegement(end, 1, next, "R"));
            rashiList.add(rashiIndices.get(next));
        } else {
            segments.add(new TornevelSegement(0d, 1d, chandraRashi, "R"));
        }
        // The tithi end as a fraction from sunrise; it is above 1 when the tithi ends after the
        // next sunrise.
        double tithiEnd =
                fractionOfDay(dayTimes[0], DateTimeUtil.toCalendar(calendarData.getTithi()
                        .getEndSimpleDateHourMin()));
        int tithi = (calendarData.getTithi().getIndex() + 1) % 30;
        TornevelSegement match;
        TornevelSegement tithiSegment = null;
        // The tithi at sunrise is tried first, covering sunrise to its end; its weight is the
        // rashi index whose rashiIndices value equals the tithi index.
        boolean matched = rashiList.contains(calendarData.getTithi().getIndex());
        if (matched) {
            int index = rashiIndices.indexOf(calendarData.getTithi().getIndex());
            tithiSegment = new TornevelSegement(0d, tithiEnd, index, "T");
        }
        // A skipped tithi, when present, is tried next over the span from the first tithi's end to
        // its own end; tithi and tithiEnd then move past it, so the last test looks at the tithi
        // after it.
        if (tithiSegment == null) {
            Tithi skip = calendarData.getSkippedTithi();
            if (skip != null) {
                double skipEnd =
                        fractionOfDay(dayTimes[0],
                                DateTimeUtil.toCalendar(skip.getEndSimpleDateHourMin()));
                matched = rashiList.contains(skip.getIndex());
                if (matched) {
                    int index = rashiIndices.indexOf(skip.getIndex());
                    tithiSegment = new TornevelSegement(tithiEnd, skipEnd, index, "T");
                }
                tithi = (skip.getIndex() + 1) % 30;
                tithiEnd = skipEnd;
            }
        }

        // Last choice is the tithi after the final one that ends today, running from its start to
        // the next sunrise; it counts only when it starts before that sunrise.
        if (tithiSegment == null) {
            matched = rashiList.contains(tithi);
            if (matched && tithiEnd < 1d) {
                int index = rashiIndices.indexOf(tithi);
                tithiSegment = new TornevelSegement(tithiEnd, 1d, index, "T");
            }
        }

        // Match the tithi data
        if (tithiSegment != null) {
            reviewSegments(segments);
            reviewSegments(Arrays.asList(tithiSegment));
            // The rashi segment with the tithi segment's weight is the rashi whose value matched,
            // since both weights are rashi indices.
            match = null;
            for (TornevelSegement segment : segments) {
                if (segment.getWeight() == tithiSegment.getWeight()) {
                    match = segment;
                    break;
                }
            }
        } else {
            return "";
        }

        if (match != null) {
            double start, stop;
            Calendar setup;
            // A rashi lasting the whole day does not limit the range, so the tithi range is
            // printed as it is.
            if (match.getStart() == 0d && match.getEnd() >= 1d) {
                setup = (Calendar) dayTimes[0].clone();
                start = tithiSegment.getStart();
                stop = tithiSegment.getEnd();
            } else if (match.getEnd() > tithiSegment.getStart()
                    && match.getStart() < tithiSegment.getEnd()) {
                // For overlapping ranges the result starts at the later start, and it stops at the
                // earlier end, except that the rashi end is kept when both ends reach the next
                // sunrise. Example: rashi 0 ends at 0.4 and rashi 1 runs to 1; a tithi matching
                // rashi 1 spans 0 to 0.6, so the printed range is 0.4 to 0.6.
                start = -1d;
                if (tithiSegment.getStart() == match.getStart()) {
                    start = tithiSegment.getStart();
                } else if (tithiSegment.getStart() > match.getStart()) {
                    start = tithiSegment.getStart();
                } else if (tithiSegment.getStart() < match.getStart()) {
                    start = match.getStart();
                }

                stop = -1d;
                if (tithiSegment.getEnd() == match.getEnd()) {
                    stop = match.getEnd();
                } else if (tithiSegment.getEnd() < 1d || match.getEnd() < 1d) {
                    if (tithiSegment.getEnd() < match.getEnd()) {
                        stop = tithiSegment.getEnd();
                    } else if (tithiSegment.getEnd() > match.getEnd()) {
                        stop = match.getEnd();
                    }
                } else if (tithiSegment.getEnd() >= 1d && match.getEnd() >= 1d) {
                    stop = match.getEnd();
                }
                // A value still at -1 means none of the comparisons applied, and nothing is
                // printed.
                if (stop == -1d || start == -1d) {
                    return "";
                }
                setup = (Calendar) dayTimes[0].clone();
            } else {
                // No overlap
                return "";
            }
            return formatLabeledSpan(context, setup, start, stop,
                    context.getString(ResourceIds.rashiTithiLabel));
        } else {
            return "";
        }
    }

    /**
     * Prints the part of the day held by the tithi whose index, folded into 0 to 14, equals the
     * weekday's weekdayPrimary value. The order of tries is the tithi at sunrise, then a skipped
     * tithi, then the tithi after the last one ending today; the result is an empty string when
     * none matches.
     */
    public String formatWeekdayTithi(Context context, Calendar calendar,
                                     TalmelioLanvomexData calendarData, TimeZone tz, double lattitude, double longitude) {
        TornevelSegement tithiSegment = null;
        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int index = weekdayPrimary.get(day);
        double tithiEnd =
                fractionOfDay(dayTimes[0],
                        DateTimeUtil.toCalendar(calendarData.getTithi().getEndSimpleDateHourMin()));

        // Match the second 15 tithis too.
        int tithi = calendarData.getTithi().getIndex();
        // Folding maps index 26 to 11, so on Sunday, whose weekdayPrimary value is 11, tithi 26
        // matches.
        tithi = (tithi >= 15) ? tithi - 15 : tithi;
        // tithi is already below 15, so the modulo never wraps here; only the fold acts, turning
        // 14 + 1 = 15 into 0.
        int next = (tithi + 1) % 30;
        next = (next >= 15) ? next - 15 : next;
        if (index == tithi) {
            tithiSegment = new TornevelSegement(0d, tithiEnd, index, "T");
        } else {

            // The skipped tithi is tested over the range from the first tithi's end to its own
            // end, and next is recomputed from it, so the last test looks at the tithi after the
            // skipped one.
            Tithi skip = calendarData.getSkippedTithi();
            if (skip != null) {
                double skipEnd =
                        fractionOfDay(dayTimes[0],
                                DateTimeUtil.toCalendar(skip.getEndSimpleDateHourMin()));
                int skipIndex = skip.getIndex();
                skipIndex = (skipIndex >= 15) ? skipIndex - 15 : skipIndex;
                next = (skipIndex + 1) % 30;
                next = (next >= 15) ? next - 15 : next;
                if (index == skipIndex) {
                    tithiSegment = new TornevelSegement(tithiEnd, skipEnd, index, "T");
                }
                tithiEnd = skipEnd;
            }

            // The following tithi runs from the last end to the next sunrise.
            if (tithiSegment == null && next == index) {
                tithiSegment = new TornevelSegement(tithiEnd, 1d, index, "T");
            }
        }
        if (tithiSegment != null) {
            return formatLabeledSpan(context, (Calendar) dayTimes[0].clone(),
                    tithiSegment.getStart(), tithiSegment.getEnd(),
                    context.getString(ResourceIds.weekdayTithiLabel));
        } else {
            return "";
        }
    }

    /**
     * Builds a multi-line eclipse description: a bold title, a label line, five contact times and
     * the magnitude. getTy() indexes the eclipseTypes array, so a value outside it throws
     * ArrayIndexOutOfBoundsException; getSl() and getPl() each choose between two label resources
     * by whether they are 0.
     */
    public String formatEclipse(Context context, Calendar calendar,
                                EclipseInfo e) {
        String[] eclipseTypes =
                context.getResources().getStringArray(ArrayRes.eclipseTypes);
        int type = e.getTy();
        String typeString = eclipseTypes[type];

        String eclipseType =
                context.getString((e.getSl() == 0) ? ResourceIds.eclipseKindLabel : ResourceIds.eclipseKindAltLabel);

        String lunarTypes =
                (e.getPl() == 0) ? context.getString(ResourceIds.eclipsePlLabel) : context
                        .getString(ResourceIds.eclipsePlAltLabel);

        // Each time gets its own clone because formatTimeString sets the hour, minute and second
        // fields of the Calendar it receives.
        String pst =
                formatTimeString(context, (Calendar) calendar.clone(), e.getPst());
        String ust =
                formatTimeString(context, (Calendar) calendar.clone(), e.getUst());
        String uen =
                formatTimeString(context, (Calendar) calendar.clone(), e.getUen());
        String pen =
                formatTimeString(context, (Calendar) calendar.clone(), e.getPen());
        String ge =
                formatTimeString(context, (Calendar) calendar.clone(), e.getGe());
        // Magnitude with four decimal places.
        String em = NumberLocalizer.formatLocalizedFloat(e.getEm(), "%.4f", context);

        // The text lists penumbra start, umbra start, greatest eclipse, umbra end and penumbra
        // end, each as a bold label, a dash and the time, then the magnitude and fullStop.
        return "<b>" + typeString + " " + eclipseType + "</b>" + "<br>"
                + lunarTypes + "<br>" +

                "<b>" + context.getString(ResourceIds.penumbraStartLabel) + "</b>"
                + " - " // penumbra start
                + pst + " " +

                "<b>" + context.getString(ResourceIds.umbraStartLabel) + "</b>"
                + " - " // Ecclipse umbra start
                + ust + "<b> " +

                context.getString(ResourceIds.greatestEclipseLabel) + "</b>"
                + " - " // Ecclipse greatest
                + ge + " " +

                "<b>" + context.getString(ResourceIds.umbraEndLabel) + "</b>"
                + " - " // Ecclipse umbra end
                + uen + " " +

                "<b>" + context.getString(ResourceIds.penumbraEndLabel) + "</b>"
                + " - " // penumbra end
                + pen + "<br>" +

                "<b>" + context.getString(ResourceIds.magnitudeLabel) + "</b>"
                + " - " // Ecclipse magnitude
                + em + context.getString(ResourceIds.fullStop);
    }

    /**
     * Adds the end time to the Tithi, followed by the next Tithi.
     */
    public String formatTithiSchedule(Context context,
                                      Calendar calendar, TalmelioLanvomexData calendarData, TimeZone tz,
                                      double lattitude, double longitude) {

        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        StringBuilder builder = new StringBuilder();
        String prefix =
                " <b>" + context.getString(ResourceIds.tithiLabel) + "</b>"
                        + " - ";
        builder.append(prefix);
        // The tithi index must be 0 to 29, the size of tithiNameIndices.
        int index = calendarData.getTithi().getIndex();
        String current = tithiName(context, this.tithiNameIndices[index]);
        // An ahoratro tithi gets only its name, with no end time and no following tithi.
        if (calendarData.getTithi().isAhoratro()) {
            builder.append(current);
            builder.append(context.getString(ResourceIds.fullStop));
        } else {
            builder.append(current
                    + " "
                    + formatBetween(context, (Calendar) dayTimes[0].clone(),
                    DateTimeUtil.toCalendar(calendarData.getTithi().getEndSimpleDateHourMin())));
            // The next tithi after the current one; 29 wraps to 0.
            index++;
            index = index % 30;
            // With a skipped tithi the text reads: current and its end, then the skipped one and
            // its end, then the one after the skipped one, whose index replaces the plain next
            // index.
            if (calendarData.getSkippedTithi() != null) {
                String skipped =
                        tithiName(context, this.tithiNameIndices[calendarData
                                .getSkippedTithi().getIndex()]);
                String offset =
                        formatBetween(
                                context,
                                (Calendar) dayTimes[0].clone(),
                                DateTimeUtil.toCalendar(calendarData.getSkippedTithi()
                                        .getEndSimpleDateHourMin()));
                builder.append(context.getString(ResourceIds.thenConnector) + " " + skipped + " " + offset);
                index = (calendarData.getSkippedTithi().getIndex() + 1) % 30;
            }
            String next = tithiName(context, this.tithiNameIndices[index]);
            builder.append(context.getString(ResourceIds.thenConnector) + " " + next
                    + context.getString(ResourceIds.fullStop));
        }

        return builder.toString();
    }

    /**
     * Formats the tornevel slots of the weekday during the day, till sunset.
     *
     * Each slot is one eighth of the daytime; slot n ends at n * duration from sunrise.
     */
    public String formatDayTornevel(Context context, Calendar calendar,
                                   TimeZone tz, double lattitude, double longitude) {
        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);

        double fraction = 0;
        fraction =
                ((dayTimes[1].getTimeInMillis() - dayTimes[0].getTimeInMillis()) / 1000d)
                        / SECONDS_PER_DAY;

        // Eight equal daylight slots; slot n from the table runs from (n - 1) * duration to n *
        // duration after sunrise. Monday, index 1, uses slot 2: with a 12.5-hour day and a 06:00
        // sunrise that is 07:33:45 to 09:07:30.
        double duration = (fraction / 8d);
        double start = 0d;
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // Weekday with Sunday as 0; Saturday's table holds two slots.
        int[] table = dayTornevelSlots[day];
        int index = table[0];
        StringBuffer buffer =
                new StringBuffer(
                        " <b>" + context.getString(ResourceIds.dayTornevelLabel) + "</b>" + " - ");

        String s =
                formatTimeAt(context, (Calendar) dayTimes[0].clone(), index * duration
                        + start - duration);
        // With one slot the end takes endSuffix; with two, the first end takes endSuffixContinued
        // because another range follows.
        String e =
                formatOffsetSpan(context, (Calendar) dayTimes[0].clone(), index * duration
                        + start, (table.length == 1));
        buffer.append(s);
        buffer.append(" ");
        buffer.append(e);
        // The second slot is joined by the alsoConnector word, and its end always takes endSuffix.
        if (table.length == 2) {
            index = table[1];

            s =
                    formatTimeAt(context, (Calendar) dayTimes[0].clone(), index * duration
                            + start - duration);
            e =
                    formatOffsetTime(context, (Calendar) dayTimes[0].clone(), index
                            * duration + start);
            buffer.append(" ");
            buffer.append(context.getString(ResourceIds.alsoConnector));
            buffer.append(" ");
            buffer.append(s);
            buffer.append(" ");
            buffer.append(e);
        }
        return buffer.toString();
    }

    /**
     * Formats the tornevel slots of the weekday from sunset to next day sunrise.
     *
     * Each slot is one eighth of the night; slot n ends at sunset + n * duration.
     */
    public String formatNightTornevel(Context context, Calendar calendar,
                                     TimeZone tz, double lattitude, double longitude) {

        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        double fraction =
                ((dayTimes[1].getTimeInMillis() - dayTimes[0].getTimeInMillis()) / 1000d)
                        / SECONDS_PER_DAY;
        // Night slots count from sunset in eighths of the time to the next sunrise. With sunset at
        // 18:30 and sunrise at 06:00 each slot is 86.25 minutes. Sunday's slot 6 then runs from
        // 431.25 to 517.5 minutes after sunset, 01:41:15 to 03:07:30, and both ends get a date
        // prefix because the weekday differs from sunrise's.
        double start = fraction;
        double duration = (1d - fraction) / 8d;
        int day = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int[] table = nightTornevelSlots[day];
        int index = table[0];
        StringBuffer buffer =
                new StringBuffer(
                        " <b>" + context.getString(ResourceIds.nightTornevelLabel)
                                + "</b>" + " - ");

        String s =
                formatTimeAt(context, (Calendar) dayTimes[0].clone(), index * duration
                        + start - duration);
        String e =
                formatOffsetSpan(context, (Calendar) dayTimes[0].clone(), index * duration
                        + start, (table.length == 1));
        buffer.append(s);
        buffer.append(" ");
        buffer.append(e);
        // Same two-slot handling as in formatDayTornevel.
        if (table.length == 2) {
            index = table[1];
            s =
                    formatTimeAt(context, (Calendar) dayTimes[0].clone(), index * duration
                            + start - duration);
            e =
                    formatOffsetTime(context, (Calendar) dayTimes[0].clone(), index
                            * duration + start);
            buffer.append(" ");
            buffer.append(context.getString(ResourceIds.alsoConnector));
            buffer.append(" ");
            buffer.append(s);
            buffer.append(" ");
            buffer.append(e);
        }
        return buffer.toString();
    }

    /**
     * Formats the bad times of the day and night from the span tables.
     */
    public String formatBadTimes(Context context, Calendar calendar,
                                 TimeZone tz, double lattitude, double longitude, int index) {
        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        StringBuilder builder = new StringBuilder();
        double fraction =
                ((dayTimes[1].getTimeInMillis() - dayTimes[0].getTimeInMillis()) / 1000d)
                        / SECONDS_PER_DAY;
        double nightDaySlot = (1d - fraction) / 15d;
        double daySlot = fraction / 15d;

        // for day time table is first then night time
        List<Span> spans =
                buildSpans(false, index, calendar.get(Calendar.DAY_OF_WEEK) - 1);
        // Same layout as formatGoodTimes, but built from the first span tables.
        List<TornevelSegement> segments = new ArrayList<>();
        for (Span span : spans) {
            double start = (span.first) ? 0d : fraction;
            double step = (span.first) ? daySlot : nightDaySlot;
            start += span.startIndex * step;
            double end = start + step * span.slotCount;
            segments.add(new TornevelSegement(start, end, 1, "M"));
        }
        if (segments.size() > 0) {
            int i = 0;
            for (TornevelSegement segment : segments) {
                boolean last = i == segments.size() - 1;

                if (segment.getStart() > 0) {
                    builder.append(formatTimeAt(context, (Calendar) dayTimes[0].clone(),
                            segment.getStart()));
                    builder.append(" ");
                }

                builder.append(formatOffsetSpan(context, (Calendar) dayTimes[0].clone(),
                        segment.getEnd(), last));
                if (!last) {
                    builder.append(" ");
                    builder.append(context.getString(ResourceIds.thenConnector));
                    builder.append(" ");
                }
                i++;
            }
        }
        return builder.toString();
    }

    /**
     * Returns the auspicious spans of the day from the weekday, tithi and nakshatra.
     */
    public String formatDailySummary(Context context,
                                     Calendar calendar, TalmelioLanvomexData calendarData, TimeZone tz,
                                     double lattitude, double longitude) {

        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        // A good weekday, judged by the sunrise's DAY_OF_WEEK, adds a whole-day segment of weight
        // 1.
        TornevelSegement weekday = null;
        if (DateTimeUtil.isGoodWeekday(dayTimes[0].get(Calendar.DAY_OF_WEEK))) {
            weekday = new TornevelSegement(0d, 1d, 1f, "B");
        }

        TornevelSegement tithiSegment = null;
        // A non-zero tithiWeight marks a tithi as counted and becomes its segment's weight. As in
        // formatRashiTithi, the order of tries is the tithi at sunrise, then a skipped tithi, then
        // the tithi after the last one ending today.
        int index = DateTimeUtil.tithiWeight(calendarData.getTithi().getIndex());

        double tithiEnd =
                fractionOfDay(dayTimes[0],
                        DateTimeUtil.toCalendar(calendarData.getTithi().getEndSimpleDateHourMin()));
        int tithi = (calendarData.getTithi().getIndex() + 1) % 30;
        if (index != 0) {
            tithiSegment = new TornevelSegement(0d, tithiEnd, index, "T");
        }

        if (tithiSegment == null) {
            Tithi skip = calendarData.getSkippedTithi();
            if (skip != null) {
                double skipEnd =
                        fractionOfDay(dayTimes[0],
                                DateTimeUtil.toCalendar(skip.getEndSimpleDateHourMin()));
                if (DateTimeUtil.tithiWeight(skip.getIndex()) != 0) {
                    index = DateTimeUtil.tithiWeight(skip.getIndex());
                    tithiSegment = new TornevelSegement(tithiEnd, skipEnd, index, "T");
                }
                tithi = (skip.getIndex() + 1) % 30;
                tithiEnd = skipEnd;
            }
        }

        if (tithiSegment == null) {
            if (DateTimeUtil.tithiWeight(tithi) != 0 && tithiEnd < 1d) {
                index = DateTimeUtil.tithiWeight(tithi);
                tithiSegment = new TornevelSegement(tithiEnd, 1d, index, "T");
            }
        }

        TornevelSegement naksha = null;
        Nakshatra nakshatra = calendarData.getNakshatra();
        // nakshatraWeight only decides whether a nakshatra counts; every nakshatra segment gets
        // weight 2.
        index = DateTimeUtil.nakshatraWeight(nakshatra.getIndex());
        double nakEnd =
                fractionOfDay(dayTimes[0],
                        DateTimeUtil.toCalendar(nakshatra.getEndSimpleDateHourMin()));
        // Nakshatra indices wrap at 27, so 26 is followed by 0; the same three-step order as for
        // the tithi follows.
        int next = (nakshatra.getIndex() + 1) % 27;
        if (index != 0) {
            naksha = new TornevelSegement(0d, nakEnd, 2f, "N");
        }


        if (naksha == null) {
            Nakshatra skip = calendarData.getSkippedNakshatra();
            if (skip != null) {
                double skipEnd =
                        fractionOfDay(dayTimes[0],
                                DateTimeUtil.toCalendar(skip.getEndSimpleDateHourMin()));
                if (DateTimeUtil.nakshatraWeight(skip.getIndex()) != 0) {
                    naksha = new TornevelSegement(nakEnd, skipEnd, 2f, "N");
                }
                next = (skip.getIndex() + 1) % 27;
                nakEnd = skipEnd;
            }
        }

        if (naksha == null) {
            if (DateTimeUtil.nakshatraWeight(next) != 0 && nakEnd < 1d) {
                naksha = new TornevelSegement(nakEnd, 1d, 2f, "N");
            }
        }

        String result =
                "<b>" + context.getString(ResourceIds.dailySummaryLabel)  + "</b>";
        // With nothing matched the text is the none label; with only the weekday it is the
        // weight-1 label, since the weekday covers the whole day.
        if (tithiSegment == null && naksha == null && weekday == null) {
            result +=
                    " " + context.getString(ResourceIds.noneLabel) + context.getString(ResourceIds.fullStop);
        } else if (tithiSegment == null && naksha == null && weekday != null) {
            result +=
                    " " + getWeightLabel(context, 1)
                            + context.getString(ResourceIds.fullStop);
        } else {
            // With several matches, the segments are cut at each other's edges so equal ranges
            // line up, merged by collapseSegments and printed in order by formatPointMap.
            Map<TornevelPoint, Integer> map = new HashMap<>();
            // weekday matched.
            if (weekday != null) {
                List<TornevelSegement> segments = new ArrayList<>();
                // The weekday is split at the tithi's start and end. The piece with the tithi's
                // range is replaced by one of weight 2 tagged BT, whatever the tithi's own weight.
                if (tithiSegment != null) {
                    List<TornevelSegement> remainder =
                            splitAroundSegment(weekday, tithiSegment.getStart(),
                                    tithiSegment.getEnd());
                    reviewSegments(remainder);
                    for (TornevelSegement seg : remainder) {
                        if (seg.toPoint().equals(tithiSegment.toPoint())) {
                            segments.add(new TornevelSegement(seg.getStart(), seg.getEnd(),
                                    2f, "BT"));
                        } else {
                            segments.add(seg);
                        }
                    }
                    reviewSegments(segments);
                } else {
                    segments.add(weekday);
                }

                if (naksha != null) {
                    List<TornevelSegement> pieces = new ArrayList<>();
                    // Each piece is split around the nakshatra range and the nakshatra around each
                    // piece, so wherever they overlap both sides hold pieces with the same range.
                    for (TornevelSegement part : segments) {
                        List<TornevelSegement> remainder =
                                splitAroundSegment(part, naksha.getStart(), naksha.getEnd());
                        pieces.addAll(remainder);
                    }
                    reviewSegments(pieces);
                    for (TornevelSegement part : segments) {
                        List<TornevelSegement> remainder =
                                splitAroundSegment(naksha, part.getStart(), part.getEnd());
                        pieces.addAll(remainder);
                    }
                    reviewSegments(pieces);
                    map = collapseSegments(pieces);
                    result += " " +
                    formatPointMap(context, (Calendar) dayTimes[0].clone(), map);
                } else {
                    map = collapseSegments(segments);
                    result += " " +
                    formatPointMap(context, (Calendar) dayTimes[0].clone(), map);
                }

            } else if (tithiSegment != null && naksha != null) {
                // Tithi [0, 0.6] against nakshatra [0.3, 1] gives tithi pieces [0, 0.3] and [0.3,
                // 0.6] and nakshatra pieces [0.3, 0.6] and [0.6, 1]; the two pieces over 0.3 to
                // 0.6 are the ones collapseSegments can combine.
                List<TornevelSegement> segments1 =
                        splitAroundSegment(tithiSegment, naksha.getStart(), naksha.getEnd());
                List<TornevelSegement> segments2 =
                        splitAroundSegment(naksha, tithiSegment.getStart(),
                                tithiSegment.getEnd());
                List<TornevelSegement> combined = new ArrayList<>();
                combined.addAll(segments1);
                combined.addAll(segments2);
                map = collapseSegments(combined);
                result += " " +
                formatPointMap(context, (Calendar) dayTimes[0].clone(), map);
            } else {
                // only one of tithi and nakshatra matched.
                if (tithiSegment != null) {
                    // A lone tithi or nakshatra range gets none before it when it starts after
                    // sunrise, and then-none after it when it ends before the next sunrise.
                    String seg =
                            formatSegment(context, (Calendar) dayTimes[0].clone(),
                                    tithiSegment);
                    String ending = "";
                    if (tithiSegment.getEnd() < 1d) {
                        ending =
                               " " + context.getString(ResourceIds.thenConnector) + " "
                                        + context.getString(ResourceIds.noneLabel)
                                        + context.getString(ResourceIds.fullStop);
                    }
                    String prefix = "";
                    if (tithiSegment.getStart() != 0d) {
                        prefix =
                                " " + context.getString(ResourceIds.noneLabel)
                                        + ",";
                    }
                    result += prefix + " " + seg + ending;
                } else if (naksha != null) {
                    String seg =
                            formatSegment(context, (Calendar) dayTimes[0].clone(), naksha);
                    String ending = "";
                    if (naksha.getEnd() < 1d) {
                        ending =
                               " " + context.getString(ResourceIds.thenConnector) + " "
                                        + context.getString(ResourceIds.noneLabel)
                                        + context.getString(ResourceIds.fullStop);
                    }
                    String prefix = "";
                    if (naksha.getStart() != 0d) {
                        prefix =
                                " " + context.getString(ResourceIds.noneLabel)
                                        + ",";
                    }
                    result += prefix + " " + seg + ending;
                }

            }
        }
        return result;
    }

    public String formatSankranti(Context context, Calendar calendar,
                                  SangkrantiInfo sankrantiInfo, TimeZone tz, double lattitude,
                                  double longitude) {
        Calendar[] dayTimes = SunTimesCalculator.calculate(
                CalculationMethod.PANJIKA, tz, (Calendar) calendar.clone(), lattitude,
                longitude);
        String[] items =
                context.getResources().getStringArray(ArrayRes.sankrantiNames);
        // The sankranti index selects the name, and the following solar month, (index + 1) % 12,
        // is named beside it.
        int index = sankrantiInfo.getIndex();
        int next = (index + 1) % 12;
        String[] nextItems =
                context.getResources().getStringArray(ArrayRes.solarMonthNames);
        String starting =
                "<b>" + items[index] + "</b>" + " (" + nextItems[next]
                        + " " + context.getString(ResourceIds.sankrantiNoteFirst)
                        + " " + context.getString(ResourceIds.sankrantiNoteSecond)
                        + ")";
        Calendar sunrise = (Calendar) dayTimes[0].clone();
        // The sankranti moment is given as seconds after sunrise. sunrise was cloned first, so it
        // keeps the sunrise time.
        dayTimes[0].add(Calendar.SECOND, sankrantiInfo.getSeconds());
        // formatDateRange compares the weekdays of sunrise and of the sankranti moment, so a
        // moment after midnight gets its date in front.
        StringBuilder result =
                new StringBuilder(starting + " "
                        + formatDateRange(context, sunrise, dayTimes[0], ""));
        result.append(context.getString(ResourceIds.fullStop));

        return result.toString();
    }

    /**
     * Returns the day part name from 24hour format
     * 
     * @param hour : 24 hours
     * @return one of the localized day part names, or an empty string
     */
    public String getDayPartName(Context context, int hour) {
        int value = 0;
        // Hours 0 to 3 are midnight, 4 to 5 dawn, 6 to 11 morning, 12 to 15 afternoon, 16 to 17
        // evening, 18 to 19 dusk and 20 to 23 night; any other value returns an empty string.
        switch (hour) {
            case 0:
            case 1:
            case 2:
            case 3:
                value = ResourceIds.dayPartMidnight;
                break; // midnight
            case 4:
            case 5:
                value = ResourceIds.dayPartDawn;
                break; // dawn
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                value = ResourceIds.dayPartMorning;
                break; // morning
            case 12:
            case 13:
            case 14:
            case 15:
                value = ResourceIds.dayPartAfternoon;
                break; // afternoon
            case 16:
            case 17:
                value = ResourceIds.dayPartEvening;
                break; // evening
            case 18:
            case 19:
                value = ResourceIds.dayPartDusk;
                break; // dusk
            case 20:
            case 21:
            case 22:
            case 23:
                value = ResourceIds.dayPartNight;
                break; // night
            default:
                return "";
        }
        return context.getString(value);
    }

    /**
     * Difference in milliseconds, over 1000, over SECONDS_PER_DAY; negative before zero and above
     * 1 past a full day. Example: 15:00 with a 06:00 sunrise gives 9 / 24 = 0.375.
     */
    private double fractionOfDay(Calendar zero, Calendar timePoint) {
        double result;
        result =
                ((timePoint.getTimeInMillis() - zero.getTimeInMillis()) / 1000f)
                        / SECONDS_PER_DAY;
        return result;
    }

    /**
     * Formats end as day part, 24-hour time, the tornevel text and a 12-hour clock. When end falls
     * on a different weekday than start, the date is put in front.
     */
    private String formatDateRange(Context context, Calendar start,
                                   Calendar end, String tornevel) {
        String result = "";
        int st = start.get(Calendar.DAY_OF_WEEK);
        int en = end.get(Calendar.DAY_OF_WEEK);
        SimpleDateHourMin endTime = DateTimeUtil.formatSimpleDateHourMin(end);

        String dateStr =
                NumberLocalizer.toLocalizedDigits(endTime.getDate(), context);
        String month = context.getResources().getStringArray(ArrayRes.monthNames)[endTime
                .getMonth()];
        // weekdayNames is read with getDayOfWeek() minus one, so that value is taken as 1-based,
        // while getMonth() indexes monthNames directly.
        String day = context.getResources().getStringArray(ArrayRes.weekdayNames)[endTime
                .getDayOfWeek() - 1];
        String prefix;
        if (st != en) {
            prefix = dateStr + " " + month + "," + day + " ";
        } else {
            prefix = "";
        }
        String time = formatClock(endTime);
        result =
                prefix + getDayPartName(context, endTime.getHour()) + " "
                        + NumberLocalizer.formatLocalizedInt(endTime.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(endTime.getMin(), "%02d", context) + tornevel
                        + " " + time;
        return result;
    }

    private void reviewSegments(Collection<TornevelSegement> array) {
        for (TornevelSegement s : array) {
           
        }
    }

    /**
     * Sorts the pieces, drops the ones TornevelSegement's equals reports as duplicates, and builds
     * a map from point to weight. The TreeMap keeps the points in TornevelPoint order, which
     * formatPointMap relies on.
     */
    private Map<TornevelPoint, Integer> collapseSegments(List<TornevelSegement> list) {
        Map<TornevelPoint, Integer> map;
        // Sorts the caller's list in place, so the list passed in comes back reordered.
        Collections.sort(list);

        // HashSet iteration does not keep the sorted order; the TreeMap sets the final order.
        Set<TornevelSegement> dedupe = new HashSet<>();
        dedupe.addAll(list);
        map = new TreeMap<>();
        for (TornevelSegement segment : dedupe) {
            // Pieces starting at or after the next sunrise are left out.
            if (segment.getStart() >= 1d) {
                continue;
            } else if (map.containsKey(segment.toTagPoint())) {
                // When an entry already exists under the segment's tag point, this segment's
                // weight is added to it and the sum is stored under the segment's point; otherwise
                // the point maps to the segment's own weight, replacing any earlier value for it.
                int val = map.get(segment.toTagPoint());
                val += segment.getWeight();
                map.put(segment.toPoint(), val);
            } else {
                map.put(segment.toPoint(), (int) segment.getWeight());
            }
        }
        return map;
    }

    /**
     * Cuts the segment at start and stop where they fall inside it, keeping its weight and tag on
     * every piece. With segment [0, 0.6], start 0.3 and stop 1, the result is [0, 0.3] and [0.3,
     * 0.6]; a segment wholly inside or wholly outside start to stop comes back unchanged.
     */
    private List<TornevelSegement> splitAroundSegment(TornevelSegement segment, double start,
                                                     double stop) {
        List<TornevelSegement> remainder = new ArrayList<>();
        double segStart = segment.getStart();
        double segEnd = segment.getEnd();
        // The part before start is split off, then the rest is split at stop.
        if (start > segStart) {
            if (segEnd <= start) {

                remainder.add(segment);
            } else {
                TornevelSegement sub =
                        new TornevelSegement(segment.getStart(), start, segment.getWeight(),
                                segment.getTag());
                remainder.add(sub);
                sub =
                        new TornevelSegement(start, segment.getEnd(), segment.getWeight(),
                                segment.getTag());
                List<TornevelSegement> parts = splitSegment(sub, stop);
                remainder.addAll(parts);
            }
        } else if (stop < segEnd && stop > segment.getStart()) {
            // Here start is at or before the segment's start, so only stop can fall inside.
            List<TornevelSegement> parts = splitSegment(segment, stop);
            remainder.addAll(parts);
        } else {
            remainder.add(segment);
        }
        reviewSegments(remainder);
        return remainder;
    }

    /**
     * Splits at "at" when it lies strictly inside the segment. When "at" is at or before the
     * start, one copy of the whole segment is returned; when it is at or after the end, the
     * segment itself is returned.
     */
    private List<TornevelSegement> splitSegment(TornevelSegement segment, double at) {
        List<TornevelSegement> remainder = new ArrayList<>();
        if (at < segment.getEnd()) {
            if (at > segment.getStart()) {
                TornevelSegement sub =
                        new TornevelSegement(segment.getStart(), at, segment.getWeight(),
                                segment.getTag());
                remainder.add(sub);
            }
            if (at < segment.getEnd()) {
                TornevelSegement sub =
                        new TornevelSegement(at, segment.getEnd(), segment.getWeight(),
                                segment.getTag());
                remainder.add(sub);
            }
        } else {
            remainder.add(segment);
        }
        reviewSegments(remainder);
        return remainder;
    }

    /**
     * Chooses among four layouts by whether the range starts at sunrise and whether it reaches the
     * next sunrise: whole day, until an end, from a start, or from a start until an end. A
     * negative sr matches none and gives an empty string.
     */
    private String formatLabeledSpan(Context context, Calendar start, double sr, double er,
                                     String label) {
        // Now format all them to time ranges.
        String result = "";
        if (sr == 0d && er >= 1d) {
            result =
                    " " + context.getString(ResourceIds.wholeDayLabel) + " " + "<b>"
                            + label + "</b>" + context.getString(ResourceIds.fullStop);
        } else if (sr == 0d && er < 1d) {
            String segmentTime =
                    formatOffsetSpan(context, (Calendar) start.clone(), er, false);
            result =
                    " " + segmentTime + " " + "<b>" + label + "</b>"
                            + context.getString(ResourceIds.fullStop);
        } else if (sr > 0d && er >= 1d) {
            String segmentTime =
                    formatTimeAt(context, (Calendar) start.clone(), sr);
            result =
                    " " + segmentTime + " " + "<b>" + label + "</b>"
                            + context.getString(ResourceIds.fullStop);
        } else if (sr > 0d && er < 1d) {
            String segmentTime =
                    formatTimeAt(context, (Calendar) start.clone(), sr) + " "
                            + formatOffsetSpan(context, (Calendar) start.clone(), er, false);
            result =
                    " " + segmentTime + " " + "<b>" + label + "</b>"
                            + context.getString(ResourceIds.fullStop);
        }
        return result;
    }

    /**
     * Public entry that always prints endSuffix.
     */
    public String formatOffsetTime(Context context, Calendar start, double offset) {
        String result = formatOffsetSpan(context, start, offset, true);
        return result;
    }

    /**
     * A clone of start becomes the other end, so start itself stays at its time for the weekday
     * comparison in formatTimeSpan.
     */
    private String formatOffsetSpan(Context context, Calendar start, double offset,
                                    boolean fromHalt) {

        String result;
        Calendar otherend = (Calendar) start.clone();
        // The int cast turns the offset into whole seconds, dropping any fraction of a second.
        otherend.add(Calendar.SECOND, (int) (offset * SECONDS_PER_DAY));
        result = formatTimeSpan(context, start, otherend, fromHalt);
        return result;
    }

    private String formatBetween(Context context, Calendar start, Calendar end) {
        String result = formatTimeSpan(context, start, end, true);
        return result;
    }

    /**
     * Prints end as 24-hour time with localized digits, then the 12-hour clock from formatClock
     * and a suffix chosen by fromHalt; start is read only for its weekday.
     */
    private String formatTimeSpan(Context context, Calendar start, Calendar end,
                                  boolean fromHalt) {
        String result;
        int st = start.get(Calendar.DAY_OF_WEEK);
        int et = end.get(Calendar.DAY_OF_WEEK);
        SimpleDateHourMin otherTime = DateTimeUtil.formatSimpleDateHourMin(end);

        String dateStr =
                NumberLocalizer.toLocalizedDigits(otherTime.getDate(), context);
        String month = context.getResources().getStringArray(ArrayRes.monthNames)[otherTime
                .getMonth()];
        String day = context.getResources().getStringArray(ArrayRes.weekdayNames)[otherTime
                .getDayOfWeek() - 1];
        String time = formatClock(otherTime);
        String prefix;
        // A date prefix appears when end falls on a different weekday than start, as for night
        // slots after midnight.
        if (st != et) {
            prefix = dateStr + " " + month + "," + day + " ";
        } else {
            prefix = "";
        }

        result =
                prefix + NumberLocalizer.formatLocalizedInt(otherTime.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(otherTime.getMin(), "%02d", context) + " " + time + " "
                        + context.getString((fromHalt) ? ResourceIds.endSuffix : ResourceIds.endSuffixContinued);
        return result;
    }

    /**
     * Weight 0 gives an empty string. Otherwise the weight label goes first, except for a range
     * that starts after sunrise and reaches the next sunrise, where the from-time comes first;
     * ends at or past 1 count as reaching it.
     */
    private String formatSegment(Context context, Calendar start, TornevelSegement segment) {
        if (segment.getWeight() == 0.0f) {
            return "";
        } else {
            String result = "";
            String weight = getWeightLabel(context, (int) segment.getWeight());
            double sr = segment.getStart();
            double er = segment.getEnd();

            if (sr == 0d) {
                if (er >= 1d) {
                    result = weight + context.getString(ResourceIds.fullStop);
                } else {
                    String segmentTime =
                            formatOffsetTime(context, (Calendar) start.clone(), segment.getEnd());
                    result = weight + " " + segmentTime;
                }
            } else {
                if (er >= 1d) {
                    String segmentTime =
                            formatTimeAt(context, (Calendar) start.clone(),
                                    segment.getStart());
                    result =
                            segmentTime + " " + weight + context.getString(ResourceIds.fullStop);
                } else {
                    String segmentTime1 =
                            formatTimeAt(context, (Calendar) start.clone(),
                                    segment.getStart());
                    String segmentTime2 =
                            formatOffsetTime(context, (Calendar) start.clone(), segment.getEnd());
                    result = weight + " " + segmentTime1 + " " + segmentTime2;
                }
            }
            return result;
        }
    }

    /**
     * Walks the entries in the map's order, which for the TreeMap from collapseSegments is
     * TornevelPoint order. points is copied from keySet in that same order, so entry i and
     * points.get(i) are the same point.
     */
    private String formatPointMap(Context context, Calendar start,
                                  Map<TornevelPoint, Integer> map) {
        StringBuffer buffer = new StringBuffer();
        List<TornevelPoint> points = new ArrayList<>();
        points.addAll(map.keySet());
        if (points.size() > 0) {
            // A first range starting after sunrise is preceded by the none label and a comma.
            TornevelPoint first = points.get(0);
            // Left edge is non zero
            if (first.getStart() != 0d) {
                buffer.append(context.getString(ResourceIds.noneLabel) + ",");
            }
        }

        boolean multi = false;
        Iterator<Map.Entry<TornevelPoint, Integer>> it = map.entrySet().iterator();
        int i = 0;
        while (it.hasNext()) {
            Map.Entry<TornevelPoint, Integer> entry = it.next();
            multi = i > 0;
            if (multi) {
                int prev = i - 1;
                TornevelPoint p1 = points.get(prev);
                TornevelPoint p2 = points.get(i);
                double diff = p2.getStart() - p1.getEnd();

                String text;
                // A range beginning where the previous one ends is printed by formatSegmentStart,
                // which opens with the thenConnector word. A gap adds then-none-then before the
                // next range, and an overlap adds nothing. Example: points [0, 0.3], [0.3, 0.6]
                // and [0.7, 1] print the first plainly, the second after then, and the third after
                // the gap filler.
                if (p2.getStart() == p1.getEnd()) {
                    text =
                            formatSegmentStart(context, (Calendar) start.clone(), entry
                                    .getKey().toSegment(entry.getValue()));
                } else {
                    if (diff > 0) {
                        buffer.append(context.getString(ResourceIds.thenConnector));
                        buffer.append(" ");
                        buffer.append(context.getString(ResourceIds.noneLabel)
                                + context.getString(ResourceIds.fullStop));
                        buffer.append(" ");
                        buffer.append(context.getString(ResourceIds.thenConnector));
                        buffer.append(" ");
                    }
                    text =
                            formatSegment(context, (Calendar) start.clone(), entry.getKey()
                                    .toSegment(entry.getValue()));
                }
                buffer.append(text);
                buffer.append(" ");
            } else {
                String text =
                        formatSegment(context, (Calendar) start.clone(), entry.getKey()
                                .toSegment(entry.getValue()));
                text += " ";
                buffer.append(text);
            }
            i++;
        }

        // A last range ending anywhere other than exactly 1 is followed by then-none and fullStop.
        if (points.size() > 0) {
            TornevelPoint last = points.get(points.size() - 1);
            double right = last.getEnd();
            // Right edge is non-one.
            if (right != 1d) {
                buffer.append(context.getString(ResourceIds.thenConnector) + " "
                        + context.getString(ResourceIds.noneLabel)
                        + context.getString(ResourceIds.fullStop));
            }
        }
        return buffer.toString();
    }

    /**
     * Like formatSegment, but every result opens with the thenConnector word, and an end is
     * compared with exactly 1 rather than at least 1.
     */
    private String formatSegmentStart(Context context, Calendar start,
                                      TornevelSegement segment) {
        if (segment.getWeight() == 0.0f) {
            return "";
        } else {
            String result = "";
            String weight = getWeightLabel(context, (int) segment.getWeight());
            double sr = segment.getStart();
            double er = segment.getEnd();

            if (sr == 0d) {
                if (er == 1d) {
                    result = context.getString(ResourceIds.thenConnector) + " " + weight;
                } else {
                    result =
                            context.getString(ResourceIds.thenConnector)
                                    + " "
                                    + weight
                                    + " "
                                    + formatOffsetTime(context, (Calendar) start.clone(),
                                    segment.getEnd());
                }
            } else {
                if (er == 1d) {
                    result =
                            context.getString(ResourceIds.thenConnector) + " " + weight
                                    + context.getString(ResourceIds.fullStop);
                } else {
                    result =
                            context.getString(ResourceIds.thenConnector) + " " + weight
                                    + " "
                                    + formatOffsetTime(context, (Calendar) start.clone(),
                                    segment.getEnd());
                }
            }
            return result;
        }
    }

    /**
     * Moves start itself forward by offset days, in whole seconds, so callers pass a clone to keep
     * their sunrise; a negative offset moves it back. It prints a date prefix when the move
     * changes the weekday, then the time and the fromSuffix string.
     */
    public String formatTimeAt(Context context, Calendar start, double offset) {

        String result;
        int st = start.get(Calendar.DAY_OF_WEEK);
        start.add(Calendar.SECOND, (int) (offset * SECONDS_PER_DAY));
        int et = start.get(Calendar.DAY_OF_WEEK);
        SimpleDateHourMin startTime = DateTimeUtil.formatSimpleDateHourMin(start);

        String dateStr =
                NumberLocalizer.toLocalizedDigits(startTime.getDate(), context);
        String month = context.getResources().getStringArray(ArrayRes.monthNames)[startTime
                .getMonth()];
        String day = context.getResources().getStringArray(ArrayRes.weekdayNames)[startTime
                .getDayOfWeek() - 1];
        String time = formatClock(startTime);
        String prefix;
        if (st != et) {
            prefix = dateStr + " " + month + "," + day + " ";
        } else {
            prefix = "";
        }
        result =
                prefix + NumberLocalizer.formatLocalizedInt(startTime.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(startTime.getMin(), "%02d", context) + " " + time + " "
                        + context.getString(ResourceIds.fromSuffix);
        return result;
    }

    /**
     * Prints the day part name, 24-hour time, the tornevel text and the 12-hour clock, with no
     * date prefix.
     */
    private String formatTimeOfDay(Context context, Calendar otherend, String tornevel) {
        String result;
        SimpleDateHourMin endTime = DateTimeUtil.formatSimpleDateHourMin(otherend);

        String time = formatClock(endTime);
        result =
                getDayPartName(context, endTime.getHour()) + " "
                        + NumberLocalizer.formatLocalizedInt(endTime.getHour(), "%02d", context) + ":"
                        + NumberLocalizer.formatLocalizedInt(endTime.getMin(), "%02d", context) + tornevel
                        + " " + time;
        return result;
    }

    /**
     * Always uses ENGLISH digits and AM or PM; hour 0 shows as (12:00AM) and 13:05 as (01:05PM).
     */
    private String formatClock(SimpleDateHourMin endTime) {
        String xm;
        xm = (endTime.getHour() < 12) ? "AM" : "PM";
        int hr = endTime.getHour() % 12;
        hr = (hr == 0) ? 12 : hr;
        String time =
                ("(" + String.format(Locale.ENGLISH, "%02d", hr) + ":" + String.format(
                        Locale.ENGLISH, "%02d", endTime.getMin()) + xm + ")");
        return time;
    }

    /**
     * Weights 1 to 4 have labels; every other value, including 0, 5 and 6, gives an empty string.
     */
    private String getWeightLabel(Context context, int weight) {
        String s;
        int id;
        switch (weight) {
            case 0:
            case 5:
            case 6:
            default:
                id = 0;
                break;
            case 1:
                id = ResourceIds.weightOneLabel;
                break;
            case 2:
                id = ResourceIds.weightTwoLabel;
                break;
            case 3:
                id = ResourceIds.weightThreeLabel;
                break;
            case 4:
                id = ResourceIds.weightFourLabel;
                break;
        }
        s = (id == 0) ? "" : context.getString(id);
        return s;
    }

    /**
     * Fewer than three colon-separated fields throw ArrayIndexOutOfBoundsException, and
     * non-numeric fields throw NumberFormatException. Hours of 24 or more only add the
     * nextDayLabel text; the Calendar's date stays on the given day.
     */
    private String formatTimeString(Context context, Calendar calendar,
                                    String time) {
        // Time is given as HH:mm:ss
        String[] fields = time.split(":");
        int nextDay = 0;

        // Swap the next day edge with the minus 24 for calendar to format
        Integer hours = Integer.valueOf(fields[0]);
        if (hours >= 24) {
            hours -= 24;
            nextDay = 1;
        }
        String dayStr = (nextDay != 0) ? " " + context.getString(ResourceIds.nextDayLabel) : "";

        Integer minutes = Integer.valueOf(fields[1]);
        Integer seconds = Integer.valueOf(fields[2]);
        // The fields are set on the clone the caller passed, so the time lands on that Calendar's
        // date.
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, seconds);
        // Seconds above 30 round the minute up, so 25:14:45 shows as 01:15 with the next-day
        // label, while exactly 30 seconds rounds down.
        if (calendar.get(Calendar.SECOND) > 30) {
            calendar.add(Calendar.MINUTE, 1);
        }
        return formatTimeOfDay(context, calendar, "") + dayStr
                + context.getString(ResourceIds.fullStop);
    }
}
