/*
 * Robolectric tests of the date-from-today screen. A start date picked through the menu's dialog,
 * plus four seek-bar offsets and an add or subtract choice, gives the result date. Expected
 * strings come from LanvomexFormatter applied to plain Calendar dates, so the tests check the date
 * arithmetic rather than the text format. The activity is rebuilt before each test, and pick sets
 * the date before it moves any bar.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.hijri2.LanvomexFormatter;
import app.resources.ViewIds;
import app.settings.SettingsPrefs;

@RunWith(RobolectricTestRunner.class)
public class DateFromTodayActivityTest {
    /**
     * A fresh activity per test, assigned in open.
     */
    private DateFromTodayActivity activity;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(DateFromTodayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DateFromTodayActivity.class)).setup().get();
        // Runs a second of main-looper time so delayed posts from setup have run before a test
        // starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Returns the first DatePicker found depth-first in a view tree, or null. The dialog's picker
     * is reached from the decor view because the test has no id for it.
     */
    private static DatePicker find(View view) {
        if (view instanceof DatePicker) return (DatePicker) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DatePicker picker = find(((ViewGroup) view).getChildAt(i));
                if (picker != null) return picker;
            }
        }
        return null;
    }

    /** Picks the date in the picker dialog and sets the four offsets (years, months, weeks, days). */
    private void pick(int year, int month, int day, int... offsets) {
        // Opens the picker dialog through the menu, as a user would. updateDate and then the
        // positive button set the from-date.
        shadowOf(activity).clickMenuItem(ViewIds.pickDate);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView()).updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Flushes the work posted by the click before any bar moves.
        ShadowLooper.idleMainLooper();
        // offsets must hold at least four values in this bar order; with fewer, the loop throws
        // ArrayIndexOutOfBoundsException.
        int[] bars = {ViewIds.yearSeekBar, ViewIds.monthSeekBar, ViewIds.weekSeekBar, ViewIds.daySeekBar};
        for (int i = 0; i < bars.length; i++) {
            ((SeekBar) activity.findViewById(bars[i])).setProgress(offsets[i]);
        }
    }

    private String result() {
        return ((TextView) activity.findViewById(ViewIds.resultDate)).getText().toString();
    }

    private String date(int year, int month, int day) {
        // Calendar.set leaves the time of day as now, and month is zero-based.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        return LanvomexFormatter.getInstance().formatDate(activity, calendar);
    }

    @Test
    public void givesTheDate100DaysAfterAPickedDateAnd3WeeksBeforeIt() {
        // 100 days after 20 December 2026: 11 days reach 31 December, 31 more reach 31 January, 28
        // more reach 28 February (70 days), and 30 more give 30 March 2027.
        pick(2026, Calendar.DECEMBER, 20, 0, 0, 0, 100);
        assertEquals(date(2026, Calendar.DECEMBER, 20), ((TextView) activity.findViewById(ViewIds.fromDate)).getText().toString());
        assertEquals(date(2027, Calendar.MARCH, 30), result());

        ((SeekBar) activity.findViewById(ViewIds.daySeekBar)).setProgress(0);
        ((SeekBar) activity.findViewById(ViewIds.weekSeekBar)).setProgress(3);
        // Subtracting 3 weeks (21 days) from 20 December gives 29 November. Clicking the radio
        // recomputes the result.
        activity.findViewById(ViewIds.subtractRadio).performClick();
        assertEquals(date(2026, Calendar.NOVEMBER, 29), result());
    }

    @Test
    public void addsYearsMonthsWeeksThenDaysClampingTheDayOfMonth() {
        // 30 January 2023 plus 1 month clamps to 28 February, then plus 1 day gives 1 March.
        // Months therefore apply before days.
        pick(2023, Calendar.JANUARY, 30, 0, 1, 0, 1);
        assertEquals(date(2023, Calendar.MARCH, 1), result());
        // 29 February 2024 plus one year clamps to 28 February 2025.
        pick(2024, Calendar.FEBRUARY, 29, 1, 0, 0, 0);
        assertEquals(date(2025, Calendar.FEBRUARY, 28), result());

        // The subtract choice stays set across the later picks.
        activity.findViewById(ViewIds.subtractRadio).performClick();
        // 31 March 2024 minus a year gives 31 March 2023, and minus a month gives 31 February,
        // which clamps to 28 February 2023.
        pick(2024, Calendar.MARCH, 31, 1, 1, 0, 0);
        assertEquals(date(2023, Calendar.FEBRUARY, 28), result());
        // 10 January 2027 minus 21 days crosses the year boundary to 20 December 2026.
        pick(2027, Calendar.JANUARY, 10, 0, 0, 3, 0);
        assertEquals(date(2026, Calendar.DECEMBER, 20), result());
    }

    @Test
    public void theButtonsStayWithinTheBarAndTodayResetsIt() {
        SeekBar days = activity.findViewById(ViewIds.daySeekBar);
        // At progress 0 the minus button leaves the bar at 0; at the max the plus button leaves it
        // at the max.
        activity.findViewById(ViewIds.dayMinus).performClick();
        assertEquals(0, days.getProgress());
        days.setProgress(days.getMax());
        activity.findViewById(ViewIds.dayPlus).performClick();
        assertEquals(days.getMax(), days.getProgress());

        // Today resets the day bar to 0, so the result equals today's date.
        shadowOf(activity).clickMenuItem(ViewIds.today);
        assertEquals(0, days.getProgress());
        Calendar today = Calendar.getInstance();
        assertEquals(date(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE)), result());
    }

    @Test
    public void theDarkLayoutsBannerGivesWayToTheLoadedAd() {
        // Stores the darkest theme under the theme key, so the second activity starts with that
        // theme.
        SettingsPrefs.INSTANCE.saveString(activity, "com.talmelio.cal.theme.current.03", "DarkAppTheme_NoActionBar_Darkest");
        DateFromTodayActivity dark = Robolectric.buildActivity(DateFromTodayActivity.class).setup().get();
        // After a second of idle time, the ad banner is visible and the dark layout's own banner
        // container is GONE.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, dark.findViewById(ViewIds.bannerContainerDark).getVisibility());
        assertEquals(View.VISIBLE, dark.findViewById(ViewIds.adMobBanner).getVisibility());
    }
}
