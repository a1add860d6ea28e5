/*
 * Checks LanvomexFormatter's card texts for Kolkata's coordinates, built from panchang data that
 * DateTimeUtil computes. The default zone is set to Asia/Kolkata before each test and restored
 * after it. That way times read as on a device in India whatever the machine's zone, and later
 * tests keep their own zone.
 */
package app.hijri2;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.lanvomex.DateTimeUtil;

import com.talmelio.datecalculation.bean.DandaToken;
import com.talmelio.datecalculation.bean.TalmelioLanvomexData;
import com.talmelio.datecalculation.bean.Tithi;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The panchang card texts of the day page, Kolkata, 14 March 2025 (full moon). */
@RunWith(RobolectricTestRunner.class)
public class LanvomexFormatterTest {
    static final TimeZone IST = TimeZone.getTimeZone("Asia/Kolkata");
    private final Context context = RuntimeEnvironment.getApplication();
    private final LanvomexFormatter formatter = LanvomexFormatter.getInstance();
    private TimeZone saved;

    @Before
    public void deviceInIndia() {
        saved = TimeZone.getDefault();
        TimeZone.setDefault(IST);
    }

    @After
    public void restore() {
        TimeZone.setDefault(saved);
    }

    /**
     * Gives 08:00 IST on the given day of March: month 2 is March, counted from zero, and clear()
     * zeroes the seconds and milliseconds.
     */
    static Calendar march(int date) {
        Calendar calendar = Calendar.getInstance(IST);
        calendar.clear();
        calendar.set(2025, 2, date, 8, 0);
        return calendar;
    }

    static DandaToken token(int index, int seconds, boolean ahoratro) {
        DandaToken token = new DandaToken();
        token.setIndex(index);
        token.setSeconds(seconds);
        token.setAhoratro(ahoratro);
        return token;
    }

    @Test
    public void cardTextsOfTheComputedPanchang() {
        // The tithi and nakshatra texts need tomorrow's data to say when the next element ends;
        // the karan and rashi texts are built from today's data alone.
        TalmelioLanvomexData today = DateTimeUtil.getLanvomexData(march(14), 22.5726, 88.3639);
        TalmelioLanvomexData tomorrow = DateTimeUtil.getLanvomexData(march(15), 22.5726, 88.3639);
        // Each end time appears in 24-hour Bengali digits followed by the 12-hour Latin form, for
        // example ১৪:৩৫ (02:35PM).
        assertEquals("পূর্ণিমা ১৪ মার্চ,শুক্রবার ১২:২৬ (12:26PM) পর্যন্ত পরে প্রতিপদ, ১৫ মার্চ,শনিবার ১৪:৩৫ (02:35PM) পর্যন্ত ",
                formatter.formatTithi(context, today, tomorrow));
        assertEquals("পূর্বফাল্গুনী নক্ষত্র ১৪ মার্চ,শুক্রবার ০৬:২০ (06:20AM) পর্যন্ত পরে উত্তরফাল্গুনী নক্ষত্র, ১৫ মার্চ,শনিবার ০৮:৫৫ (08:55AM) পর্যন্ত ",
                formatter.formatNakshatra(context, today, tomorrow));
        assertEquals("ববকরণ ১৪ মার্চ,শুক্রবার ১২:২৬ (12:26PM) পর্যন্ত পরে বালবকরণ ১৫ মার্চ,শনিবার ০১:২৮ (01:28AM) পর্যন্ত পরে কৌলবকরণ।",
                formatter.formatKaran(context, today));
        assertEquals("সিংহরাশি ১৪ মার্চ,শুক্রবার ১২:৫৮ (12:58PM) পর্যন্ত পরে কন্যারাশি।",
                formatter.formatRashi(context, today.getChandraRashi()));
    }

    @Test
    public void listTextOfDandaTokensEndsThemAfterSunrise() {
        List<DandaToken> tokens = Arrays.asList(token(14, 3600, false), token(15, 0, true));
        List<Tithi> tithis = DateTimeUtil.findElements(new Tithi(0), tokens, march(14), IST, 22.5726, 88.3639);
        // Sunrise is 05:46, so the first ends an hour later; the ahoratro one names no successor.
        assertEquals("পূর্ণিমা ১৪ মার্চ শুক্রবার ০৬:৪৬ (06:46AM) পর্যন্ত, পরে প্রতিপদ অহোরাত্র।",
                formatter.formatTithiList(context, tithis));
        // A rashi token with the same 3600 seconds also ends at 06:46, and the text names the sign
        // that follows.
        assertEquals("কন্যারাশি ১৪ মার্চ,শুক্রবার ০৬:৪৬ (06:46AM) পর্যন্ত পরে তুলারাশি।", formatter.formatRashi(context,
                DateTimeUtil.getChandraRashi(token(5, 3600, false), march(14), IST, 22.5726, 88.3639)));
    }
}
