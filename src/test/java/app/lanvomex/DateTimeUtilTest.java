/*
 * Checks the panchang that DateTimeUtil computes for mornings at Kolkata and Dhaka. It covers
 * tithi and nakshatra indices and end times against full and new moon instants given in UTC, the
 * skipped tithi that begins and ends between two sunrises, and wall-clock fields in a zone west of
 * Greenwich. The helpers build a zoned calendar at a whole hour and turn a SimpleDateHourMin into
 * epoch millis through DateTimeUtil.toCalendar. Times are therefore compared as instants, whatever
 * zone they carry.
 */
package app.lanvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talmelio.datecalculation.bean.SimpleDateHourMin;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;
import com.talmelio.datecalculation.bean.Tithi;

import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import suntimes.SunTimesCalculator;

/** The panchang of a day at Kolkata and Dhaka, against known full and new moons. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilTest {
    static final double LAT = 22.5726, LON = 88.3639;
    private TimeZone saved;

    @Before
    public void deviceInIndia() {
        // The device default is pinned to Kolkata and restored afterwards, so code that reads the
        // default zone gives the same result on any machine and nothing leaks to other tests.
        saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * clear() comes first so that seconds and milliseconds are zero rather than taken from the
     * current time. The month counts from 0, so 2 is March and 0 is January.
     */
    static Calendar day(String zone, int year, int month, int date, int hour) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(zone));
        calendar.clear();
        calendar.set(year, month, date, hour, 0);
        return calendar;
    }

    static long millis(SimpleDateHourMin time) {
        return DateTimeUtil.toCalendar(time).getTimeInMillis();
    }

    /**
     * Passes when the computed time lies within the given minutes of the UTC instant, early or
     * late. The message gives the gap in whole minutes, truncated toward zero, so 179999 ms reads
     * as 2 min.
     */
    static void assertNear(String utc, SimpleDateHourMin time, int minutes) {
        long off = millis(time) - Instant.parse(utc).toEpochMilli();
        assertTrue(utc + " off by " + off / 60000 + " min", Math.abs(off) <= minutes * 60000);
    }

    @Test
    public void purnimaAndAmavasyaEndAtTheFullAndNewMoonAtKolkataAndDhaka() {
        String[] zones = {"Asia/Kolkata", "Asia/Dhaka"};
        double[][] places = {{LAT, LON}, {23.8103, 90.4125}};
        // Each place gets the same three mornings. Index 14 is the tithi that ends at the full
        // moon, 15 holds the next morning, and 29 is the tithi that ends at the new moon.
        for (int i = 0; i < 2; i++) {
            TalmelioLanvomexData full = DateTimeUtil.getLanvomexData(day(zones[i], 2025, 2, 14, 8), places[i][0], places[i][1]);
            TalmelioLanvomexData next = DateTimeUtil.getLanvomexData(day(zones[i], 2025, 2, 15, 8), places[i][0], places[i][1]);
            TalmelioLanvomexData amavasya = DateTimeUtil.getLanvomexData(day(zones[i], 2025, 2, 29, 8), places[i][0], places[i][1]);
            assertEquals(14, full.getTithi().getIndex());
            assertNear("2025-03-14T06:55:00Z", full.getTithi().getEndSimpleDateHourMin(), 3);
            assertEquals(15, next.getTithi().getIndex());
            assertEquals(29, amavasya.getTithi().getIndex());
            assertNear("2025-03-29T10:58:00Z", amavasya.getTithi().getEndSimpleDateHourMin(), 3);
            // At the full moon the moon is at 149.8° sidereal (Lahiri 24.2°), 3.1° past Uttara
            // Phalguni's start: about six hours back at its 0.5°/h near apogee.
            assertEquals(10, full.getNakshatra().getIndex());
            assertNear("2025-03-14T00:45:00Z", full.getNakshatra().getEndSimpleDateHourMin(), 15);
            assertEquals(11, next.getNakshatra().getIndex());
            // The nakshatra ending on the full-moon day and the one current the next morning must
            // meet at the same millisecond, so no gap or overlap is left between them.
            assertEquals(millis(full.getNakshatra().getEndSimpleDateHourMin()),
                    millis(next.getNakshatra().getStartSimpleDateHourMin()));
        }
    }

    @Test
    public void aTithiBetweenOneSunriseAndTheNextIsSkipped() {
        // On this morning index 12 holds at sunrise. Index 13 starts exactly where 12 ends and
        // ends before the next sunrise, so the following morning already shows 14.
        TalmelioLanvomexData day = DateTimeUtil.getLanvomexData(day("Asia/Kolkata", 2025, 0, 12, 8), LAT, LON);
        Tithi skipped = day.getSkippedTithi();
        assertEquals(12, day.getTithi().getIndex());
        assertEquals(13, skipped.getIndex());
        assertEquals(millis(day.getTithi().getEndSimpleDateHourMin()), millis(skipped.getStartSimpleDateHourMin()));
        // Element 0 of the PANJIKA result is used as the next sunrise, the same method the
        // panchang is compared against.
        Calendar nextSunrise = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA,
                TimeZone.getTimeZone("Asia/Kolkata"), day("Asia/Kolkata", 2025, 0, 13, 8), LAT, LON)[0];
        assertTrue(millis(skipped.getEndSimpleDateHourMin()) < nextSunrise.getTimeInMillis());
        assertEquals(14, DateTimeUtil.getLanvomexData(day("Asia/Kolkata", 2025, 0, 13, 8), LAT, LON).getTithi().getIndex());
        // On a day where no tithi falls wholly between two sunrises, getSkippedTithi gives null
        // rather than an empty Tithi.
        assertNull(DateTimeUtil.getLanvomexData(day("Asia/Kolkata", 2025, 2, 14, 8), LAT, LON).getSkippedTithi());
    }

    @Test
    public void aZoneWestOfGreenwichGetsItsOwnWallClock() {
        // getBasicLanvomex takes only the calendar, with no coordinates. 20:00 in New York is
        // still before the full moon, so tithi 14 is current.
        TalmelioLanvomexData data = DateTimeUtil.getBasicLanvomex(day("America/New_York", 2025, 2, 13, 20));
        SimpleDateHourMin end = data.getTithi().getEndSimpleDateHourMin();
        assertEquals(14, data.getTithi().getIndex());
        // The full moon at 06:55 UTC is 02:55 EDT.
        assertEquals(14, end.getDate());
        // 175 minutes is 02:55. Together with date 14, this shows the end is read in the
        // calendar's own zone, not in UTC or in the Kolkata device default.
        assertTrue(Math.abs(end.getHour() * 60 + end.getMin() - 175) <= 3);
    }
}
