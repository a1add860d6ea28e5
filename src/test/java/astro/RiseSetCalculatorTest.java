/*
 * On a full-moon day at Kolkata, the first event in RiseSetCalculator's pair must be a moonset
 * near sunrise and the second a moonrise near sunset, each within 15 minutes, read in the
 * calendar's zone.
 */
package astro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

/** Moonrise and moonset. */
public class RiseSetCalculatorTest {

    /**
     * Minutes since local midnight: 05:46 is 346 and 17:45 is 1065.
     */
    static int minutes(Calendar time) {
        return time.get(Calendar.HOUR_OF_DAY) * 60 + time.get(Calendar.MINUTE);
    }

    @Test
    public void onTheFullMoonDayTheMoonSetsAtSunriseAndRisesAtSunset() {
        Calendar date = Calendar.getInstance(TimeZone.getTimeZone("Asia/Kolkata"));
        date.clear();
        date.set(2025, 2, 14, 8, 0);
        RiseSetPair pair = RiseSetCalculator.INSTANCE.calculate(22.5726, 88.3639, date);
        // Sunrise 05:46, sunset 17:45 IST.
        assertFalse(pair.getFirst().isRise());
        assertTrue(Math.abs(minutes(pair.getFirst().getTime()) - 346) <= 15);
        assertTrue(pair.getSecond().isRise());
        assertTrue(Math.abs(minutes(pair.getSecond().getTime()) - 1065) <= 15);
    }
}
