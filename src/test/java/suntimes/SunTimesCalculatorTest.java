/*
 * Computes sunrise and sunset by the PANJIKA method for one March day in Kolkata, Dhaka and New
 * York, and checks each pair, formatted as day and minute, against fixed strings.
 */
package suntimes;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** Sunrise and sunset, checked against an independent altitude search (upper limb, refraction). */
public class SunTimesCalculatorTest {

    static String times(String zone, double latitude, double longitude) {
        TimeZone timeZone = TimeZone.getTimeZone(zone);
        Calendar date = Calendar.getInstance(timeZone);
        date.clear();
        // Month 2 is March, because Calendar counts months from 0; the clear() above leaves
        // seconds and milliseconds at zero, so the input is exactly 08:00 local time.
        date.set(2025, 2, 14, 8, 0);
        Calendar[] times = SunTimesCalculator.calculate(SunTimesCalculator.CalculationMethod.PANJIKA,
                timeZone, date, latitude, longitude);
        SimpleDateFormat format = new SimpleDateFormat("dd HH:mm");
        // Formats in the zone of the returned calendar, so the day and the times are read as local
        // clock values there.
        format.setTimeZone(times[0].getTimeZone());
        return format.format(times[0].getTime()) + " " + format.format(times[1].getTime());
    }

    @Test
    public void sunriseAndSunsetOfADayInTheZoneAsked() {
        assertEquals("14 05:46 14 17:45", times("Asia/Kolkata", 22.5726, 88.3639));
        assertEquals("14 06:08 14 18:06", times("Asia/Dhaka", 23.8103, 90.4125));
        assertEquals("14 07:08 14 19:02", times("America/New_York", 40.7128, -74.0060));
    }
}
