/*
 * Robolectric tests for the main calendar screen, which pages through months of the regional
 * calendar with a ViewPager of twelve pages per year from 1382. The screen is opened directly, or
 * through the starter and terms screens in the first test. The pager is then moved by
 * setCurrentItem, a fake drag or the go-to-date dialog. The tests read the toolbar title, the
 * texts each grid cell draws with their colours, the day list and its filter chips, and the intent
 * a tapped day sends to the day screen. Paging, fragments and background work finish only as the
 * looper runs, so each step is followed by settle before anything is read.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.NumberPicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.calendar.view.DayCategory;
import app.calendar.view.ToggleView;
import app.lanvomex.CalendarConverter;
import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import clock.CalendarClock;
import com.talmelio.v3.basecal.widgets.MonthFilterView;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /** Page of Poush 1433 (16 December 2026 to 14 January 2027): twelve pages a year from 1382. */
    private static final int POUSH_1433 = (1433 - 1382) * 12 + 8;

    @Before
    public void setUp() {
        // Gives WorkManager a test instance, so work that the screens enqueue at startup needs no
        // real scheduler.
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper and draws the screen, as frames do, so that scrolls and animations end. */
    private static void settle(Activity activity) {
        // Thirty rounds of 100 ms give about three seconds of looper time; with a null activity
        // only the looper runs, as for the starter and terms screens.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (activity != null) {
                View decor = activity.getWindow().getDecorView();
                // Bitmap sizes are kept at least 1 because createBitmap rejects a zero width or
                // height, which the decor has before its first layout.
                decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                        Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888)));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private static String title(Activity calendar) {
        return ((TextView) calendar.findViewById(ViewIds.toolbarTitle)).getText() + " / "
                + ((TextView) calendar.findViewById(ViewIds.toolbarSubtitle)).getText();
    }

    /**
     * Pages repeat the twelve months every year, so page % 12 picks the name; e.g. page 620 gives
     * index 8.
     */
    private static String monthName(Context context, int page) {
        return context.getResources().getStringArray(ArrayRes.regionalMonthNames)[page % 12];
    }

    /**
     * Finds the current page's fragment by the tag FragmentPagerAdapter gives it,
     * "android:switcher:" followed by the pager id and the item id, and returns its view.
     */
    private static View page(CalendarActivity calendar) {
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        Fragment page = calendar.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId()
                + ":" + ((FragmentPagerAdapter) pager.getAdapter()).getItemId(pager.getCurrentItem()));
        return page.getView();
    }

    /** The texts that a cell draws, each followed by its colour. */
    private static String drawn(View cell) {
        // Draws the cell onto a throwaway canvas and lists every drawText call in order as text,
        // space, ARGB colour in hex and a comma; e.g. "৩০ ffcfcfcf, " is one text in an opaque
        // light grey.
        Canvas canvas = new Canvas(Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888));
        cell.draw(canvas);
        ShadowCanvas shadow = shadowOf(canvas);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
            texts.append(shadow.getDrawnTextEvent(i).text).append(' ')
                    .append(Integer.toHexString(shadow.getDrawnTextEvent(i).paint.getColor())).append(", ");
        }
        return texts.toString();
    }

    private static CalendarActivity openCalendar() {
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        settle(calendar);
        return calendar;
    }

    private static Dialog openDateDialog(CalendarActivity calendar) {
        shadowOf(calendar).clickMenuItem(ViewIds.actionGoToDate);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * In regional mode, month is the zero-based month index and year the offset from 1382, so the
     * page reached is year * 12 + month; e.g. (0, 52) gives 624.
     */
    private static void pick(Dialog dialog, int month, int year) {
        ((NumberPicker) dialog.findViewById(ViewIds.monthPicker)).setValue(month);
        ((NumberPicker) dialog.findViewById(ViewIds.yearPicker)).setValue(year);
        dialog.findViewById(ViewIds.navGoButton).performClick();
    }

    @Test
    public void firstRunAcceptsTheTermsAndShowsTodaysMonth() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The hijri preference is on before any screen reads it, which is why the Poush cells
        // below draw a third number between the regional and English days.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_show_hijri", true).commit();
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        settle(null);
        // StarterActivity asks for TermsActivity with a result; the test builds that screen from
        // the same intent, presses agree and hands its result code back with receiveResult, after
        // which the starter starts the calendar and finishes.
        Intent termsIntent = shadowOf(starter).getNextStartedActivityForResult().intent;
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, termsIntent).setup().get();
        terms.findViewById(ViewIds.agree_button).performClick();
        settle(null);
        shadowOf(starter).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        Intent calendarIntent = shadowOf(starter).getNextStartedActivity();
        assertEquals(CalendarActivity.class.getName(), calendarIntent.getComponent().getClassName());
        assertTrue(starter.isFinishing());

        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, calendarIntent).setup().get();
        settle(calendar);
        Calendar today = CalendarClock.getCalendar(context.getString(ResourceIds.defaultCountry));
        CalendarConverter converter = CalendarConverter.getInstance();
        // Today's page uses the same formula as POUSH_1433, with today taken in the zone of the
        // defaultCountry resource.
        int todaysPage = (converter.getRegionalYear(today) - 1382) * 12 + converter.getRegionalMonth(today, true);
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        assertEquals(todaysPage, pager.getCurrentItem());
        assertTrue(title(calendar).startsWith(monthName(context, todaysPage) + " "));

        // Poush 1433 begins on Wednesday 16 December, Victory Day, a holiday; 6 and 7 Rajab 1448.
        // The grid begins on Friday.
        pager.setCurrentItem(POUSH_1433, false);
        settle(calendar);
        assertEquals("পৌষ ১৪৩৩ / ডিসেম্বর-জানুয়ারি 2026-27", title(calendar));
        GridView grid = page(calendar).findViewById(ViewIds.monthGrid);
        // With the grid starting on Friday, Wednesday is the sixth column, so child 5 is 1 Poush
        // and child 4 is the previous month's last day, 15 December, with no third number.
        assertEquals("৩০ ffcfcfcf, 15 ffe0e0e0, ", drawn(grid.getChildAt(4)));
        // 1 Poush, a holiday, draws its regional day in ffd32f2f and then the holiday name; 2
        // Poush, a Thursday, uses ff01579b, and 3 Poush, a Friday, uses ffd32f2f again.
        assertTrue(drawn(grid.getChildAt(5)).startsWith("১ ffd32f2f, ০৬ ff828282, 16 ff9e9e9e, ১ Victory Day"));
        assertEquals("২ ff01579b, ০৭ ff828282, 17 ff9e9e9e, ", drawn(grid.getChildAt(6)));
        assertEquals("৩ ffd32f2f, ০৮ ff828282, 18 ff9e9e9e, ", drawn(grid.getChildAt(7)));
    }

    @Test
    public void swipingShowsTheNextMonth() {
        CalendarActivity calendar = openCalendar();
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        int today = pager.getCurrentItem();
        pager.beginFakeDrag();
        // A leftward drag of half the pager width moves one page forward, to the next month.
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        settle(calendar);
        assertEquals(today + 1, pager.getCurrentItem());
        assertTrue(title(calendar).startsWith(monthName(calendar, today + 1) + " "));
    }

    @Test
    public void theDialogJumpsToTheChosenMonthAndYear() {
        CalendarActivity calendar = openCalendar();
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        Dialog dialog = openDateDialog(calendar);
        // Boishakh of the year 1382 + 52.
        pick(dialog, 0, 52);
        settle(calendar);
        assertFalse(dialog.isShowing());
        // 52 * 12 + 0 = 624, the Boishakh page of 1434.
        assertEquals(624, pager.getCurrentItem());
        assertEquals("বৈশাখ ১৪৩৪ / এপ্রিল-মে 2027", title(calendar));

        // English months: January 2027 (the 52nd English year from 1976) begins in Poush 1433.
        openDateDialog(calendar);
        // The mode selector opens a popup list, and its second item switches the pickers to
        // English months and years.
        dialog.findViewById(ViewIds.navModeSelector).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow modes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView modeList = (ListView) modes.getContentView();
        modeList.performItemClick(modeList.getChildAt(1), 1, modeList.getAdapter().getItemId(1));
        assertEquals("২০২৭", ((NumberPicker) dialog.findViewById(ViewIds.yearPicker)).getDisplayedValues()[51]);
        // January 2027 falls inside Poush 1433, so the English pick lands on page 620 rather than
        // on 51 * 12.
        pick(dialog, 0, 51);
        settle(calendar);
        assertEquals(POUSH_1433, pager.getCurrentItem());
    }

    @Test
    public void monthPagesRunOverTheHundredYearsOfMonthModels() {
        CalendarActivity calendar = openCalendar();
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        // 1200 pages are 100 years of twelve months, which matches the year picker's range of 0 to
        // 99.
        assertEquals(1200, pager.getAdapter().getCount());
        Dialog dialog = openDateDialog(calendar);
        NumberPicker year = dialog.findViewById(ViewIds.yearPicker);
        assertEquals(99, year.getMaxValue());
        // 99 * 12 + 11 = 1199, the last page and the last month of 1481.
        pick(dialog, 11, 99);
        settle(calendar);
        assertEquals(1199, pager.getCurrentItem());
        assertEquals("চৈত্র ১৪৮১", ((TextView) calendar.findViewById(ViewIds.toolbarTitle)).getText());
        // A forward drag on the last page has nowhere to go, so the item stays 1199.
        pager.beginFakeDrag();
        pager.fakeDragBy(-pager.getWidth() / 2f);
        pager.endFakeDrag();
        settle(calendar);
        assertEquals(1199, pager.getCurrentItem());
    }

    @Test
    public void switchingTheCalendarTypeShowsTheDayList() {
        CalendarActivity calendar = openCalendar();
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        pager.setCurrentItem(POUSH_1433, false);
        settle(calendar);
        // The toggle keeps the same month but swaps the grid for a day list of 30 rows, one per
        // day of Poush 1433; toggling back restores a grid of 42 cells, six weeks of seven days.
        shadowOf(calendar).clickMenuItem(ViewIds.actionToggleCalendar);
        settle(calendar);
        assertEquals(POUSH_1433, pager.getCurrentItem());
        assertNull(page(calendar).findViewById(ViewIds.monthGrid));
        RecyclerView list = page(calendar).findViewById(ViewIds.calendarList);
        assertEquals(30, list.getAdapter().getItemCount());

        shadowOf(calendar).clickMenuItem(ViewIds.actionToggleCalendar);
        settle(calendar);
        assertEquals(42, ((GridView) page(calendar).findViewById(ViewIds.monthGrid)).getCount());
    }

    @Test
    public void aFilterChipNarrowsTheDayList() {
        CalendarActivity calendar = openCalendar();
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        pager.setCurrentItem(POUSH_1433, false);
        // The toggle is clicked before any settle, so the page change and the switch to the list
        // settle together.
        shadowOf(calendar).clickMenuItem(ViewIds.actionToggleCalendar);
        settle(calendar);
        MonthFilterView filters = calendar.findViewById(ViewIds.monthFilter);
        assertEquals(View.VISIBLE, filters.getVisibility());
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < filters.getChildCount(); i++) {
            names.append(((ToggleView) filters.getChildAt(i)).getName()).append(", ");
        }
        // Poush 1433 holds three days with events, marriage days 3, 10 and 17, the first rice on 5
        // and a house-warming on 12.
        assertEquals("সব দিন, বিশেষ দিন, বিবাহ, অন্নপ্রাশন, গৃহপ্রবেশ, ", names.toString());
        RecyclerView list = page(calendar).findViewById(ViewIds.calendarList);
        // Chip 1 keeps the three days with events, and chip 3, the fourth, keeps only the
        // first-rice day on 5 Poush; chip 0 brings all 30 back.
        filters.getChildAt(1).performClick();
        settle(calendar);
        assertEquals(3, list.getAdapter().getItemCount());
        filters.getChildAt(3).performClick();
        settle(calendar);
        assertEquals(1, list.getAdapter().getItemCount());
        // A category with no day this month leaves the list as it was.
        filters.selectFilter(DayCategory.VUMI);
        assertEquals(1, list.getAdapter().getItemCount());
        filters.getChildAt(0).performClick();
        settle(calendar);
        assertEquals(30, list.getAdapter().getItemCount());
    }

    @Test
    public void tappingADaySendsTheDayPageItsDate() {
        CalendarActivity calendar = openCalendar();
        ViewPager pager = calendar.findViewById(ViewIds.calendarPager);
        pager.setCurrentItem(POUSH_1433, false);
        settle(calendar);
        GridView grid = page(calendar).findViewById(ViewIds.monthGrid);
        // 10 Poush 1433 is Christmas Day, 25 December 2026.
        grid.performItemClick(grid.getChildAt(14), 14, 14);
        settle(calendar);
        Intent daily = shadowOf(calendar).getNextStartedActivity();
        assertEquals(DailyActivity.class.getName(), daily.getComponent().getClassName());
        assertEquals(25, daily.getIntExtra("EXTRA_ENG_DATE", 0));
        assertEquals(Calendar.DECEMBER, daily.getIntExtra("EXTRA_ENG_MONTH", 0));
        assertEquals(2026, daily.getIntExtra("EXTRA_ENG_YEAR", 0));
        DailyActivity day = Robolectric.buildActivity(DailyActivity.class, daily).setup().get();
        settle(day);
        assertEquals("১০ পৌষ ১৪৩৩", ((TextView) day.findViewById(ViewIds.toolbarTitle)).getText().toString());

        // A cell of the next month does nothing.
        grid.performItemClick(grid.getChildAt(35), 35, 35);
        settle(calendar);
        assertNull(shadowOf(calendar).getNextStartedActivity());
    }

    @Test
    public void decliningTheTermsEndsTheApp() {
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        settle(null);
        Intent termsIntent = shadowOf(starter).getNextStartedActivityForResult().intent;
        // Takes one entry off the queue of started activities before the decline, so the final
        // null check covers only what follows the decline.
        shadowOf(starter).getNextStartedActivity();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, termsIntent).setup().get();
        terms.findViewById(ViewIds.decline_button).performClick();
        // Declining gives the starter a result on which it finishes without starting the calendar.
        shadowOf(starter).receiveResult(termsIntent, shadowOf(terms).getResultCode(), null);
        assertNull(shadowOf(starter).getNextStartedActivity());
        assertTrue(starter.isFinishing());
    }
}
