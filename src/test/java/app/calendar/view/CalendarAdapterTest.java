/*
 * Checks CalendarAdapter's filters on a real RecyclerView, and the filter menu's switches. entry()
 * builds a one-date holiday whose single tuple carries the given region and kind codes, and
 * shown() reads back what the list displays. A region filter (true) or a kind filter (false) keeps
 * the entries with a matching code and trims each entry's codes to the matching ones. The
 * selection stays on the pivot or moves to the next kept entry.
 */
package app.calendar.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.v2.basecal.widget.HolidayFilterMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.resources.LayoutIds;
import app.resources.ViewIds;
import holiday.HolidayDateTitles;
import holiday.HolidayEntry;
import holiday.HolidayTuple;
import holiday.Holidays;
import holiday.StateCode;

import static com.talmelio.v2.basecal.activity.HolidayActivityTest.shown;

@RunWith(RobolectricTestRunner.class)
public class CalendarAdapterTest {

    private static HolidayEntry entry(String date, StateCode... codes) {
        HolidayDateTitles titles = new HolidayDateTitles("", date, "", "", "");
        return new HolidayEntry(titles, date, List.of(new HolidayTuple(date, Arrays.asList(codes), false)));
    }

    @Test
    public void filtersByRegionOrKindKeepingOnlyTheMatchingCodes() {
        StateCode bdPublic = new StateCode("Bangladesh", "Public holiday");
        StateCode wbOptional = new StateCode("West Bengal", "Optional holiday");
        StateCode bdOptional = new StateCode("Bangladesh", "Optional holiday");
        Holidays holidays = new Holidays(1, List.of(entry("2026-02-21", bdPublic),
                entry("2026-03-01", wbOptional), entry("2026-04-05", bdOptional, new StateCode("West Bengal", "Public holiday"))), 2, 0);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        CalendarAdapter adapter = new CalendarAdapter(holidays, RuntimeEnvironment.getApplication());
        list.setAdapter(adapter);

        // West Bengal keeps 03-01 and 04-05 and drops 02-21, whose only code is Bangladesh's.
        adapter.filter(true, List.of("West Bengal"));
        List<HolidayEntry> westBengal = shown(list);
        assertEquals(Arrays.asList("2026-03-01", "2026-04-05"), Arrays.asList(westBengal.get(0).getEDate(), westBengal.get(1).getEDate()));
        // 04-05 also carried a Bangladesh optional code; filtering left only its West Bengal one.
        assertEquals(List.of(new StateCode("West Bengal", "Public holiday")), westBengal.get(1).getTuples().get(0).getCodes());
        // The pivot is kept: it stays selected.
        assertEquals("2026-03-01", westBengal.get(adapter.getSelectedPosition()).getEDate());

        // The pivot (the first holiday to come, 2026-03-01) moves to the next kept one.
        adapter.filter(false, List.of("Public holiday"));
        // Each filter starts from the full list, not the last result: Public holiday keeps 02-21
        // and 04-05 and drops 03-01, so the selection moves to 04-05 at index 1.
        assertEquals("2026-04-05", shown(list).get(adapter.getSelectedPosition()).getEDate());
        assertEquals(2, adapter.getItemCount());

        adapter.resetFilter();
        assertEquals(3, adapter.getItemCount());
        // All three entries return, and the selection is back on 03-01, index 1 in date order.
        assertEquals(1, adapter.getSelectedPosition());
    }

    @Test
    public void theFilterMenuKeepsOneKindOn() {
        HolidayFilterMenu menu = (HolidayFilterMenu) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(LayoutIds.holiday_filter_menu, null);
        // addSwitches fills the viewIdLowerQ4 row with one switch per kind, and both start on.
        menu.addSwitches();
        LinearLayout switches = menu.findViewById(ViewIds.viewIdLowerQ4);
        assertEquals(List.of("Public holiday", "Optional holiday"), menu.getFilters());
        switches.getChildAt(0).performClick();
        // With Public holiday already off, turning Optional holiday off too would leave no kind
        // on, so that switch stays checked.
        switches.getChildAt(1).performClick();
        assertEquals(true, ((CompoundButton) switches.getChildAt(1)).isChecked());
        assertEquals(List.of("Optional holiday"), menu.getFilters());
    }
}
