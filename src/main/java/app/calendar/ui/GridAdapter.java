/*
 * Adapter for a fixed grid of 42 cells built from a DisplayStyle model. getView creates each
 * DayCell once and caches it in cells. It enables only positions from getKind up to getKind plus
 * getLevel and records each enabled cell's day in dayToPosition. updateEvents and markToday use
 * that map to reach cells by day, so they affect only cells getView has already created. Selection
 * keeps one index and moves the highlight from the old cell to the new one.
 */
package app.calendar.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.talmelio.datecalculation.bean.HijriMap;
import com.talmelio.v2.help.database.model.CellData;

import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import app.style.DisplayStyle;
import app.ui.NumberLocalizer;
import app.widget.data.DaySelectionListener;
import calendar.ui.DayCell;

import java.util.List;

public class GridAdapter extends BaseAdapter implements DayCell.OnCellClickListener {

    private final DaySelectionListener listener;
    private HijriMap hijriMap;
    private Context context;
    private DisplayStyle model;
    private DayCell[] cells;
    private int selectedIndex;
    private final String[] subtitles;
    /**
     * Maps a day number to its grid position, filled only for enabled cells as getView creates
     * them.
     */
    private SparseArray<Integer> dayToPosition;
    private String dataSpace;

    public GridAdapter(Context context, DisplayStyle data, DaySelectionListener listener, String dataSpace) {
        this.cells = new DayCell[42];
        this.selectedIndex = -1;
        this.dayToPosition = new SparseArray<>();
        this.context = context;
        this.model = data;
        this.dataSpace = dataSpace;
        this.listener = listener;
        // getHeight picks the monthSubtitles entry, which is split on '-': element 0 labels cells
        // of this month and element 1 labels cells flagged isNextMonth.
        this.subtitles = context.getResources().getStringArray(ArrayRes.monthSubtitles)[this.model.getHeight()].split("-");
    }

    /**
     * Subtracts 593 from the model width and adds one when the height is 9 or more, or 8 or more
     * for a next-month cell; e.g. width 1446 with height 8 gives 853, or 854 for a next-month
     * cell.
     */
    private int computeGregYear(boolean isNext) {
        int result = model.getWidth() - 593;
        if ((model.getHeight() >= 8 && isNext) || model.getHeight() >= 9) {
            result += 1;
        }
        return result;
    }

    /**
     * Same pattern with offset 79 and thresholds 4 and 3; e.g. width 1446 with height 3 gives
     * 1367, or 1368 for a next-month cell.
     */
    private int computeGregMonth(boolean isNext) {
        int result = model.getWidth() - 79;
        if ((model.getHeight() >= 3 && isNext) || model.getHeight() >= 4) {
            result += 1;
        }
        return result;
    }

    /**
     * The highlight is applied 300 ms later on the cell's message queue and reads selectedIndex at
     * that moment, so a newer selection within the delay decides which cell is lit.
     */
    private void highlightSelected() {
        final DayCell selectedCell = cells[selectedIndex];
        selectedCell.postDelayed(new Runnable() {
            @Override
            public void run() {
                cells[selectedIndex].setSelected(true);
                cells[selectedIndex].invalidate();
            }
        }, 300);
    }

    /**
     * The old cell is cleared at once while the new one is highlighted after the delay; -1 means
     * there was no earlier selection.
     */
    public void selectDay(int index) {

        int oldIndex = selectedIndex;
        selectedIndex = index;
        highlightSelected();
        if (oldIndex != -1) {
            cells[oldIndex].setSelected(false);
            cells[oldIndex].invalidate();
        }
    }

    /**
     * Hijri dates go first onto enabled cells, indexing the month map by day minus one, so the map
     * must cover every enabled day. Then each day key in eventMap is looked up in dayToPosition,
     * and days with no created cell are skipped.
     */
    public void updateEvents(SparseArray<List<CellData>> eventMap, long lastSync) {

        if (hijriMap != null && hijriMap.getMonthMap() != null) {
            for (int index = 0; index < 42; index++) {
                if (cells[index] != null && cells[index].isEnabled()) {
                    cells[index].setHijriDate(hijriMap.getMonthMap()[cells[index].getDay() - 1]);
                }
            }
        }

        Integer position;
        int day;

        for (int i = 0; i < eventMap.size(); i++) {
            day = eventMap.keyAt(i);
            position = dayToPosition.get(day);
            if (position != null && cells[position] != null) {
                cells[position].setEvents(eventMap.get(day), lastSync);
            }
        }
    }

    @Override
    public int getCount() {
        return 42;
    }

    @Override
    public Object getItem(int i) {
        return cells[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        // A new cell is built only when the slot is empty; a cached cell is returned as is, and
        // convertView is never reused.
        if (convertView == null || cells[position] == null) {
            DayCell cell;
            // Enabled cells run from getKind up to, but not including, getKind plus getLevel. For
            // example, 3 and 30 enable positions 3 to 32.
            boolean enable = position >= model.getKind()
                            && position < model.getKind() + model.getLevel();
            if (cells[position] != null) {
                return cells[position];
            }

            cell = new DayCell(context, model, position, enable, dataSpace);
            if (enable) {
                dayToPosition.put(cell.getDay(), position);
            }

            cell.setSubtitleMonth((cell.isNextMonth()) ? subtitles[1] : subtitles[0]);
            SettingsPrefs settings = SettingsPrefs.instance;

            cell.setDefaultFontColor(settings.isDarkTheme(context));
            cell.setFontFactor(settings.getAyanamsaIndex(context));
            cells[position] = cell;

            // Height comes from preferences with -1 as the default, which equals
            // ViewGroup.LayoutParams.MATCH_PARENT.
            int cellHeight = settings.getIntPrefOrDefault(context, context.getString(ResourceIds.cellHeightKey), -1);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight);
            cells[position].setLayoutParams(params);

            // Secondary year line built from the month and year labels with localized numbers
            int gregYear = computeGregYear(cell.isNextMonth());
            int gregMonth = computeGregMonth(cell.isNextMonth());
            String monthName = context.getString(ResourceIds.monthLabelKey);
            String yearLabel = context.getString(ResourceIds.yearLabelKey);
            String eraLabel = context.getString(ResourceIds.eraLabelKey);

            StringBuilder builder = new StringBuilder();
            builder.append(monthName).append(" ").append(NumberLocalizer.toLocalizedDigits(gregMonth, context))
                    .append(",").append(yearLabel).append(" ").append(NumberLocalizer.toLocalizedDigits(gregYear, context))
                    .append(" ").append(eraLabel);
            cells[position].setSecondaryYear(builder.toString());
        }
        return cells[position];
    }

    public void setHijriMap(HijriMap hijriMap) {
        this.hijriMap = hijriMap;
    }

    /**
     * Days not mapped to an enabled cell are ignored, and today flags set earlier are not cleared
     * here.
     */
    public void markToday(int day) {
        Integer cellIndex = dayToPosition.get(day);
        if (cellIndex != null) {
            cells[cellIndex].setToday(true);
        }
    }
}
