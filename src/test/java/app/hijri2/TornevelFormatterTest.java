/*
 * Checks the text TornevelFormatter builds for a Friday morning at Kolkata: the bad-time slots of
 * the night, and the daily summary that adds up weights for weekday, tithi and nakshatra. Runs of
 * whitespace in both outputs are squeezed to one space before comparing, so only the words and
 * times are checked.
 */
package app.hijri2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.lanvomex.DateTimeUtil;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Good and bad times of Friday 14 March 2025 at Kolkata: sunrise 05:46:20, sunset 17:45:23. */
@RunWith(RobolectricTestRunner.class)
public class TornevelFormatterTest {
    static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");
    private final Context context = RuntimeEnvironment.getApplication();
    private final TornevelFormatter formatter = TornevelFormatter.getInstance();
    private final Calendar friday = Calendar.getInstance(IST);
    private TimeZone saved;

    /**
     * Sets the device zone to Kolkata before each test and restores it afterwards, so times
     * formatted through the default zone are IST on any machine. clear() drops the fields that
     * getInstance filled from the current instant, leaving exactly 08:00; month 2 is March because
     * Calendar months count from 0.
     */
    @Before
    public void deviceInIndia() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(IST);
        friday.clear();
        friday.set(2025, 2, 14, 8, 0);
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    @Test
    public void badTimesFallInTheNightSlotsOfTheSpanTable() {
        // "NIL;6X1N13X2": night fifteenths 7 and 14-15 of the 12 h 0 min 57 s after sunset.
        assertEquals("২২:৩৩ (10:33PM) গতে ২৩:২১ (11:21PM) মধ্যে, পরে ১৫ মার্চ,শনিবার ০৪:১০ (04:10AM) গতে"
                        + " ১৫ মার্চ,শনিবার ০৫:৪৬ (05:46AM) মধ্যে",
                formatter.formatBadTimes(context, friday, IST, 22.5726, 88.3639, 0).replaceAll("\\s+", " "));
    }

    @Test
    public void weightsAddWhereWeekdayTithiAndNakshatraOverlap() {
        // Friday counts 1, purnima to 12:25 makes it 2, Uttara Phalguni from 06:20 adds 2.
        String text = formatter.formatDailySummary(context, friday,
                DateTimeUtil.getLanvomexData(friday, 22.5726, 88.3639), IST, 22.5726, 88.3639);
        assertEquals("<b>শুভকাল</b> শুভ ০৬:১৯ (06:19AM) মধ্যে পরে অতি উত্তম ১২:২৫ (12:25PM) মধ্যে পরে উত্তম। ",
                text.replaceAll("\\s+", " "));
    }
}
