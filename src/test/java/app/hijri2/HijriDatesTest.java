/*
 * Checks HijriDates lookups built from stored month starts. It also checks that
 * HijriSync.syncHijriFromPush changes those starts for the next lookup and ignores a push id
 * already applied. hijri() formats a result as day/month/year, or gives null when no stored month
 * covers the day.
 */
package app.hijri2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.hijri.HijriSync;

import com.talmelio.datecalculation.bean.HijriDate;
import com.talmelio.datecalculation.bean.HijriMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class HijriDatesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String hijri(int year, int month, int day) {
        HijriDate d = HijriDates.getInstance().getHijriDate(context, new GregorianCalendar(year, month, day));
        return d == null ? null : d.getDate() + "/" + d.getMonth() + "/" + d.getYear();
    }

    @Test
    public void hijriDateOfADayFromTheMonthStarts() {
        // 2 March opens month 9, so 1 March is day 30 of month 8; 31 March opens month 10, which
        // makes month 9 29 days long.
        assertEquals("1/9/1446", hijri(2025, Calendar.MARCH, 2));
        assertEquals("30/8/1446", hijri(2025, Calendar.MARCH, 1));
        assertEquals("1/10/1446", hijri(2025, Calendar.MARCH, 31));
        assertEquals("6/7/1446", hijri(2025, Calendar.JANUARY, 6));
        assertNull(hijri(2020, Calendar.JANUARY, 1));
    }

    @Test
    public void monthMapForAMonthGrid() {
        // Cell i holds the Hijri day of 1 March plus i days: 30, then 1 from 2 March, 29 on 30
        // March and 1 again on 31 March.
        HijriMap map = HijriDates.getInstance().getMonthMap(context, new GregorianCalendar(2025, Calendar.MARCH, 1), 31);
        assertEquals(30, map.getMonthMap()[0]);
        assertEquals(1, map.getMonthMap()[1]);
        assertEquals(29, map.getMonthMap()[29]);
        assertEquals(1, map.getMonthMap()[30]);
    }

    @Test
    public void aPushedTupleUpdateIsUsedByTheNextLookup() {
        assertEquals("30/7/1448", hijri(2027, Calendar.JANUARY, 9));
        String push = "{\"pushId\":7,\"data\":{\"Data\":[{\"_id\":\"39\",\"yid\":\"2027009\",\"mid\":\"144808\"}]}}";
        // The pushed tuple moves the start of month 8 of 1448 back, so 9 January opens that month
        // instead of being day 30 of month 7.
        assertTrue(HijriSync.INSTANCE.syncHijriFromPush(context, push));
        assertEquals("1/8/1448", hijri(2027, Calendar.JANUARY, 9));
        assertEquals("29/7/1448", hijri(2027, Calendar.JANUARY, 8));
        // The same push id again was already applied: nothing is written.
        assertTrue(HijriSync.INSTANCE.syncHijriFromPush(context, push.replace("2027009", "2027010")));
        assertEquals("1/8/1448", hijri(2027, Calendar.JANUARY, 9));
    }
}
