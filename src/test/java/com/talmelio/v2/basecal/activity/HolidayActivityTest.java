/*
 * Robolectric tests of the holiday list. The list's adapter is bound position by position into
 * DayCellView cells, and the assertions read the HolidayEntry each cell holds. One test opens the
 * filter dialog, clicks its first switch and applies it, then expects a smaller list of Bangladesh
 * optional holidays before checking the info dialog's text. Another test calls toDateTitles
 * directly for a known day. AsyncTasks run inline so the list is filled once the main looper
 * idles.
 */
package com.talmelio.v2.basecal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.view.DayCellView;
import app.resources.ViewIds;
import holiday.HolidayDateTitles;
import holiday.HolidayEntry;
import holiday.StateCode;

@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** The entries the list shows, each bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<HolidayEntry> shown(RecyclerView list) {
        // Every holder is created with view type 0 and its item view is cast to DayCellView, so
        // the list must have a single view type of that class.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<HolidayEntry> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            entries.add(((DayCellView) holder.itemView).getData());
        }
        return entries;
    }

    @Test
    public void listsThisYearsHolidaysFiltersOneKindAndShowsTheInfo() {
        HolidayActivity activity = Robolectric.buildActivity(HolidayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HolidayActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(ViewIds.holiday_list);
        List<HolidayEntry> all = shown(list);
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
        // At least one entry's Gregorian date string must begin with the current year.
        assertTrue(all.stream().anyMatch(e -> e.getEDate().startsWith(year)));

        shadowOf(activity).clickMenuItem(ViewIds.action_filter);
        Dialog filter = ShadowDialog.getLatestDialog();
        // The filter's switches are the children of this group. The first one is clicked and the
        // filter applied, and the same list is then read again.
        ViewGroup switches = filter.findViewById(ViewIds.viewIdLowerQ4);
        switches.getChildAt(0).performClick();
        filter.findViewById(ViewIds.filter_apply).performClick();
        List<HolidayEntry> optional = shown(list);
        assertFalse(optional.isEmpty());
        // The filtered list must be non-empty and strictly smaller than the full one.
        assertTrue(optional.size() < all.size());
        for (HolidayEntry entry : optional) {
            // Only the first code of each entry's first tuple is checked.
            StateCode code = entry.getTuples().get(0).getCodes().get(0);
            assertEquals("Bangladesh", code.getState());
            assertEquals("Optional holiday", code.getCategory());
        }

        shadowOf(activity).clickMenuItem(ViewIds.action_info);
        Dialog info = ShadowDialog.getLatestDialog();
        // android.R.id.message is the platform alert dialog's message view, which must show the
        // holiday_info string exactly.
        assertEquals(activity.getString(app.resources.ResourceIds.holiday_info),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void titlesGiveTheWeekdayTheDateAndTheRegionalDate() {
        // The activity is built without an intent, since toDateTitles needs only a Calendar.
        HolidayActivity activity = Robolectric.buildActivity(HolidayActivity.class).setup().get();
        Calendar boishakh = Calendar.getInstance();
        boishakh.set(2026, Calendar.APRIL, 14);
        // For 14 April 2026, the bar gets the weekday, DtPrm the Gregorian date in Bengali digits,
        // DtSec the regional date, and EngDisplay a dd-MM-yyyy form.
        HolidayDateTitles titles = activity.toDateTitles(boishakh);
        assertEquals("মঙ্গলবার", titles.getBar());
        assertEquals("১৪ এপ্রিল ২০২৬", titles.getDtPrm());
        assertEquals("১ বৈশাখ ১৪৩৩", titles.getDtSec());
        assertEquals("14-04-2026", titles.getEngDisplay());
    }
}
