/*
 * Robolectric tests of the day page. Each test opens DailyActivity with the date extras, waits for
 * its card list to fill, then checks the cards the way the adapter would bind them. Each card is
 * flattened to a string: its view type, a space, then its visible texts in tree order. Assertions
 * therefore match on a type prefix such as "2000 " and on exact text. setUp prepares TestCloud and
 * makes paused AsyncTasks run inline, so background loads finish inside the idle loops that shown
 * and idleUntil drive.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;
import app.ui.NumberLocalizer;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talmelio.v4.basecal.widgets.PickerLabel;
import server.cloud.TestCloud;

@RunWith(RobolectricTestRunner.class)
public class DailyActivityTest {
    /**
     * The Robolectric application, used to build intents and to read strings and preferences.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every activity a test builds sees a freshly set-up TestCloud.
        TestCloud.INSTANCE.setUpApp();
        // With Runnable::run, each AsyncTask body runs on the thread that executes it, so idling
        // the main looper also completes the page's background work.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Collects texts depth-first, parent before children. A view that is not VISIBLE cuts off its
     * whole subtree, so hidden texts never reach an assertion. Both type checks run, so a view
     * that is both a TextView and a PickerLabel would add two entries.
     */
    private static void texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof PickerLabel) out.add(((PickerLabel) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }

    /** The card at a position as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View bound(DailyActivity a, int position) {
        RecyclerView list = a.findViewById(ViewIds.recyclerView);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a fresh holder rather than reading the laid-out children, so cards
        // beyond the screen are checked too. The view type is taken from the adapter so the holder
        // matches the position.
        RecyclerView.ViewHolder h = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(h, position);
        return h.itemView;
    }

    /** Each card as the list binds it: its type and its texts. */
    private static List<String> cards(DailyActivity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(ViewIds.recyclerView)).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            List<String> t = new ArrayList<>();
            texts(bound(a, i), t);
            // For example, a type-1000 card with one visible text becomes "1000 [১৬ ডিসেম্বর ২০২৬,
            // বুধবার]", because List.toString joins the texts with ", " inside brackets.
            out.add(adapter.getItemViewType(i) + " " + t);
        }
        return out;
    }

    /** Waits until the page has built its cards, the location card last. */
    private static List<String> shown(DailyActivity a) {
        // Type 6004 is the marker awaited. Every poll rebinds all cards, and the final idle
        // flushes work posted by that last bind before the snapshot is taken.
        TestCloud.INSTANCE.idleUntil(() -> cards(a).stream().anyMatch(c -> c.startsWith("6004 ")));
        shadowOf(Looper.getMainLooper()).idle();
        return cards(a);
    }

    private static String card(List<String> cards, String type) {
        // Returns the first card of the type, or null when there is none. The trailing space in
        // the prefix keeps "600" from matching "6004".
        return cards.stream().filter(c -> c.startsWith(type + " ")).findFirst().orElse(null);
    }

    /** The day page as the month calendar's openDaily opens it. */
    private DailyActivity open(int day, int month, int year) {
        // EXTRA_ENG_MONTH is zero-based like Calendar's constants, so Calendar.DECEMBER passes 11.
        // The empty secondary date, the empty obdo and the startmode value are passed as they
        // stand.
        Intent intent = new Intent(app, DailyActivity.class).putExtra("EXTRA_ENG_DATE", day)
                .putExtra("EXTRA_ENG_MONTH", month).putExtra("EXTRA_ENG_YEAR", year)
                .putExtra("EXTRA_SECONDARY_DATE", "").putExtra("EXTRA_OBDO", "")
                .putExtra("com.talmelio.basecal.v2.date.startmode", 666);
        // setup() drives the activity through create, start, resume and visible, so the toolbar
        // and adapter exist on return, though the cards may still be loading.
        return Robolectric.buildActivity(DailyActivity.class, intent).setup().get();
    }

    private static String title(DailyActivity a) {
        return ((TextView) a.findViewById(ViewIds.toolbarTitle)).getText().toString();
    }

    @Test
    public void opensTwoDaysWithTheirDatesEventsAndPanchang() {
        // For 16 December 2026 the title holds the regional date and the first card the Gregorian
        // date with its weekday. The Hijri, holiday and tithi cards are found by contents or type
        // rather than by index.
        DailyActivity a = open(16, Calendar.DECEMBER, 2026);
        List<String> cards = shown(a);
        assertEquals("০১ পৌষ ১৪৩৩", title(a));
        assertEquals("1000 [১৬ ডিসেম্বর ২০২৬, বুধবার]", cards.get(0));
        assertTrue(cards.toString(), cards.contains("1001 [৬ রজব ১৪৪৮ হিজরি]"));
        assertTrue(cards.contains("2000 [Victory Day\nসরকারি ছুটি, সাধারণ ছুটি]"));
        assertTrue(card(cards, "3000").startsWith("3000 [তিথি, সপ্তমী, সপ্তমী ১৬ ডিসেম্বর বুধবার "));
        // matches takes a regex, so brackets and parentheses are escaped. The leading empty
        // element is a visible TextView with no text.
        assertTrue(card(cards, "6000").matches("6000 \\[, Dhaka, সূর্যোদয় ০৬:৩৩ \\(06:33AM\\), সূর্যাস্ত ০৫:১৪ \\(05:14PM\\)]"));
        assertTrue(card(cards, "6004").contains("Allow location"));

        // A second, fresh activity for another day checks the other title month and that the cards
        // follow the new date.
        a = open(14, Calendar.APRIL, 2026);
        cards = shown(a);
        assertEquals("০১ বৈশাখ ১৪৩৩", title(a));
        assertEquals("1000 [১৪ এপ্রিল ২০২৬, মঙ্গলবার]", cards.get(0));
        assertTrue(cards.toString(), cards.contains("1001 [২৬ শাওয়াল ১৪৪৭ হিজরি]"));
        assertTrue(cards.contains("2000 [Pohela Boishakh\nসরকারি ছুটি, সাধারণ ছুটি]"));
        assertTrue(card(cards, "3000").startsWith("3000 [তিথি, দ্বাদশী, দ্বাদশী ১৪ এপ্রিল মঙ্গলবার "));

        // a day of the month below 10
        assertTrue(card(shown(open(1, Calendar.MAY, 2026)), "2000").startsWith("2000 [May Day"));
    }

    @Test
    public void aDatePickedInThePickerReplacesTheDayAndItsEvents() {
        DailyActivity a = open(16, Calendar.DECEMBER, 2026);
        shown(a);
        // pickDate offers the picker only for CALIND (this build is CALBD); its dialog as pickDate shows it:
        a.pickDate(null);
        // A null tag shows that pickDate added no fragment, so the test builds and shows the same
        // picker itself.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("datePicker"));
        // The picker's upper bound is 31 December 2027 in the default time zone.
        Calendar max = Calendar.getInstance();
        max.set(2027, Calendar.DECEMBER, 31);
        DailyActivity.DatePickerFragment picker = DailyActivity.DatePickerFragment.newInstance(max.getTimeInMillis(), 0);
        // The activity is the listener, so the positive click feeds the picked date back into the
        // page.
        picker.setDateListener(a);
        picker.setYear(2026);
        picker.setMonth(Calendar.DECEMBER);
        picker.setDay(16);
        picker.show(a.getSupportFragmentManager(), "datePicker");
        // Idling lets the show transaction commit; until then getDialog() has no dialog to return.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        dialog.updateDate(2026, Calendar.DECEMBER, 25);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The title changes only once the new day has loaded. Waiting on it before shown keeps the
        // 6004 check from matching the old day's cards.
        TestCloud.INSTANCE.idleUntil(() -> title(a).equals("১০ পৌষ ১৪৩৩"));
        List<String> cards = shown(a);
        assertEquals("1000 [২৫ ডিসেম্বর ২০২৬, শুক্রবার]", cards.get(0));
        assertTrue(cards.toString(), cards.contains("2000 [Christmas Day\nসরকারি ছুটি, সাধারণ ছুটি]"));
        // The old day's holiday must be gone, so the list is replaced rather than appended to.
        assertFalse(cards.toString().contains("Victory Day"));
    }

    @Test
    public void todayShowsTheCurrentDate() {
        DailyActivity a = open(14, Calendar.APRIL, 2026);
        shown(a);
        // The today item starts hidden for this day, yet clickMenuItem still fires it.
        assertFalse(shadowOf(a).getOptionsMenu().findItem(ViewIds.menuToday).isVisible());
        shadowOf(a).clickMenuItem(ViewIds.menuToday);
        // Today is taken in the zone named by calendarKey, so the expected date follows the page's
        // calendar even when the machine's zone differs. The day is zero-padded with %02d and its
        // digits are localised.
        Calendar today = Calendar.getInstance(TimeZone.getTimeZone(app.getString(ResourceIds.calendarKey)));
        String date = NumberLocalizer.formatLocalizedInt(today.get(Calendar.DAY_OF_MONTH), "%02d", app) + " "
                + app.getResources().getStringArray(ArrayRes.monthNames)[today.get(Calendar.MONTH)] + " "
                + NumberLocalizer.toLocalizedDigits(today.get(Calendar.YEAR), app);
        // Only the date before the comma is compared, leaving the weekday out.
        TestCloud.INSTANCE.idleUntil(() -> cards(a).get(0).startsWith("1000 [" + date + ","));
    }

    @Test
    public void withoutTheMonthExtraThePageCloses() {
        Intent intent = new Intent(app, DailyActivity.class).putExtra("EXTRA_ENG_DATE", 16).putExtra("EXTRA_ENG_YEAR", 2026);
        // Without the month extra, the page finishes during setup instead of showing a day.
        assertTrue(Robolectric.buildActivity(DailyActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void theTokensOfThePanjikaAndTheDrikCalculationGiveTheSameTithiEnd() {
        // sTimeZone is a static shared by every BaseCalActivity page, so it is saved here and
        // restored in finally to keep other tests on their own zone.
        TimeZone zone = BaseCalActivity.sTimeZone;
        BaseCalActivity.sTimeZone = TimeZone.getTimeZone("GMT+05:30");
        try {
            String tokens = card(shown(open(16, Calendar.DECEMBER, 2026)), "3000");
            assertTrue(tokens, tokens.contains("সপ্তমী ১৬ ডিসেম্বর বুধবার ২২:৪৭ (10:47PM) পর্যন্ত পরে অষ্টমী"));
            assertTrue(tokens.endsWith("(" + app.getString(ResourceIds.labelCalculated) + ")]"));

            // Storing "1" under pref_calc_mode switches the next page to the Drik calculation.
            // commit stores it before that page opens.
            androidx.preference.PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_calc_mode", "1").commit();
            String drik = card(shown(open(16, Calendar.DECEMBER, 2026)), "3000");
            // The Drik line differs only by a comma between date and weekday and by lacking the
            // calculated label; the end time, 22:47, is the same in both modes.
            assertTrue(drik, drik.contains("সপ্তমী ১৬ ডিসেম্বর,বুধবার ২২:৪৭ (10:47PM) পর্যন্ত পরে অষ্টমী"));
            assertFalse(drik.contains(app.getString(ResourceIds.labelCalculated)));
        } finally {
            BaseCalActivity.sTimeZone = zone;
        }
    }

    @Test
    public void anUnpaidUserGetsTheAdAndNoPurchaserCardsAPaidOneNoAd() {
        // With default settings, the type-4000 card holds the test ad and none of the four titles
        // in the loop appears.
        DailyActivity a = open(16, Calendar.DECEMBER, 2026);
        List<String> cards = shown(a);
        assertTrue(cards.toString(), cards.contains("4000 [Test Ad]"));
        // Binds the ad card alone and takes its first child as the NativeAdView, so the bound ad
        // object is checked, not just its text.
        NativeAdView adView = (NativeAdView) ((ViewGroup) bound(a, cards.indexOf("4000 [Test Ad]"))).getChildAt(0);
        assertEquals("Test Ad", adView.getNativeAd().getHeadline());
        for (int t : new int[]{ResourceIds.titleHint, ResourceIds.titleTornevel, ResourceIds.titleTimeline, ResourceIds.titleAlmanac}) {
            assertFalse(cards.toString().contains(app.getString(t)));
        }

        // After 6 is saved under this key, a newly opened page has no 4000 card.
        SettingsPrefs.INSTANCE.saveInt(app, "DnRqkxLK", 6);
        assertNull(card(shown(open(16, Calendar.DECEMBER, 2026)), "4000"));
    }
}
