/*
 * Turns one month, described by a DisplayStyle, into a list of ProcessedListItem days and binds
 * them to CalendarDayView cells in a RecyclerView. The constructor reads preferences, theme and
 * string resources, then populateDayItems builds every item once with its day number, weekday
 * column and secondary-calendar labels. setData later attaches special cells and festival day sets
 * to those items through applyFestivalMarks and redraws. setFilter, called through FilterListener,
 * picks the subset that is shown. Binding and item count read only the filtered list, while
 * marking, filtering and selectDay read the full list from getDates.
 */
package app.calendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.datecalculation.bean.HijriMap;
import com.talmelio.v2.help.database.model.CellData;

import app.resources.ArrayIds;
import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import app.hijri2.DateConverter;
import app.core.FirebaseHelper;
import app.ui.NumberLocalizer;
import app.style.DisplayStyle;
import app.calendar.view.CalendarDayView;
import app.calendar.view.DayCategory;
import app.calendar.view.ProcessedListItem;
import app.calendar.view.ProcessedListModel;
import app.calendar.view.ShuvokormoList;
import calendar.ui.ThemeConfig;
import listeners.FilterListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.CellHolder> implements FilterListener {

    private Context context;
    private DisplayStyle monthInfo;

    /**
     * 0-based index of the selected day, -1 for none. populateDayItems runs from the constructor
     * while it is still -1, so no item starts selected; only selectDay sets it later.
     */
    private int selectedPosition = -1;
    private final View.OnClickListener clickListener;

    /**
     * Built from two lists that hold the same item objects. getDates is read for marking,
     * filtering and selection, getFilterDates for binding and counting.
     */
    private ProcessedListModel dayItems;

    public static final List<String> MONTH_NAMES = Arrays.asList("JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC");
    private final String calendarType;
    private final int defaultTextColor;
    /**
     * Special entries keyed by 0-based day index; null until setData supplies them.
     */
    private SparseArray<List<CellData>> specialCells;

    /**
     * Festival day sets hold 1-based day numbers; this empty default is replaced by setData.
     */
    private ShuvokormoList festivalSets = new ShuvokormoList();
    /**
     * Last filter given to setFilter, pushed to each cell on bind; ALL until then.
     */
    private DayCategory activeFilter = DayCategory.ALL;

    private boolean useAlternateCalendar;
    private HijriMap hijriMap;

    private String[] monthNames;
    private final int cellStyleResId;
    private String[] weekdayNames;
    /**
     * Value of setData's lastUpdate, handed to every cell on bind; 0 before setData runs.
     */
    private long holiMarker = 0;
    /**
     * Built from builder defaults; populateDayItems reads isShowLunar, isShowSecondary and
     * isShowBadge from it for every day.
     */
    private ThemeConfig calendarSettings;

    public CalendarAdapter(Context context, DisplayStyle monthInfo, String calendarType,
                           boolean useAlternateCalendar, View.OnClickListener clickListener) {
        this.monthInfo = monthInfo;
        this.context = context;
        this.calendarType = calendarType;
        this.useAlternateCalendar = useAlternateCalendar;
        // The preference key comes from a string resource; white is used when nothing is stored.
        this.defaultTextColor = SettingsPrefs.INSTANCE.getIntPrefOrDefault(context, context.getString(ResourceIds.prefFontColor), Color.WHITE);
        // Resolves one attribute against the context theme; getResourceId falls back to 0 when it
        // is unset, and recycle releases the TypedArray once the id is read.
        TypedArray a = context.obtainStyledAttributes(new int[]{ArrayIds.arrayIdSecond});
        this.cellStyleResId = a.getResourceId(0, 0);
        a.recycle();
        weekdayNames = context.getResources().getStringArray(ArrayRes.weekdayNames);
        this.clickListener = clickListener;

        monthNames = context.getResources().getStringArray(ArrayRes.monthNames);

        // Must be built before populateDayItems, which reads its flags.
        calendarSettings = new ThemeConfig.ThemeConfigBuilder().build();
        populateDayItems(monthInfo);
    }

    @Override
    public void onBindViewHolder(CellHolder cellHolder, int position) {
        bindCell(cellHolder, position);
    }

    @Override
    public CellHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        SettingsPrefs prefs = SettingsPrefs.INSTANCE;
        int currentIndex = prefs.getAyanamsaIndex(context);
        // Cell scale from the stored index: 0 gives 1.17, 2 gives 0.85, anything else keeps 1.0.
        float style = 1.0f;
        if (currentIndex == 0) {
            style = 1.17f;
        } else if (currentIndex == 2) {
            style = 0.85f;
        }
        CalendarDayView calendarDayView = new CalendarDayView(viewGroup.getContext(), style);
        calendarDayView.setDefaultFontColor(prefs.isDarkTheme(context));
        calendarDayView.setOnClickListener(clickListener);
        calendarDayView.setClickable(true);
        return new CellHolder(calendarDayView);
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after setFilter only matching days have positions.
        return dayItems.getFilterDates().size();
    }

    private void bindCell(final CellHolder cellHolder, int position) {
        // position indexes the filtered list; every per-cell setting is reapplied because
        // RecyclerView reuses views across days.
        final ProcessedListItem dataItem = dayItems.getFilterDates().get(position);
        cellHolder.cellView.setDataItem(dataItem);
        cellHolder.cellView.setHoliMarker(holiMarker);
        cellHolder.cellView.setActiveFilter(activeFilter);
        cellHolder.cellView.setClickable(true);
        cellHolder.cellView.setOnClickListener(null);
        cellHolder.cellView.setOnClickListener(clickListener);
    }

    private void populateDayItems(DisplayStyle monthInfo) {
        List<ProcessedListItem> filterItems = new ArrayList<>();

        // getKind() offsets both the secondary day number and the weekday column.
        byte firstWeekday = this.monthInfo.getKind();
        int i = 0;
        // One item per day for getLevel() days; setting i to dayNumber at the end advances it by
        // one.
        while (i < monthInfo.getLevel()) {
            int dayNumber = i + 1;
            // Days past getMode() belong to the next month and roll over below. Example: phase 20,
            // firstWeekday 3 and i 10 give 33; with mode 31 the cell shows day 2 under
            // getTags()[1].
            byte day = (byte) (this.monthInfo.getPhase() + i + firstWeekday);
            // Position handed to DateConverter.getCellDate for the Saturday check.
            int cellIndex = this.monthInfo.getKind() + i;
            // Weekday column 0..6, counted from firstWeekday. For example, firstWeekday 3 and i 5
            // give column 1.
            int weekColumn = (firstWeekday + i) % 7;
            String secMonText;
            String secMon;
            String secYear;
            // Past getMode() the labels use the second tag and the era years use the rollover
            // thresholds; otherwise the first tag and the plain thresholds.
            if (day > this.monthInfo.getMode()) {
                byte rolloverDay = (byte) (day - this.monthInfo.getMode());
                int monthDayOffset = getMonthDayOffset(true);
                int yearDayOffset = getYearDayOffset(true);
                // Padded with English digits whatever the locale, so day 2 becomes "02" followed
                // by the tag. secMonText keeps the unpadded form.
                secMon = String.format(Locale.ENGLISH, "%02d", Integer.valueOf(rolloverDay)) + " " + this.monthInfo.getTags()[1];
                secMonText = (this.monthInfo.getTags()[1] + " " + ((int) rolloverDay));
                // Both branches build the year label as first era label, localized year, comma,
                // second era label, localized year and suffix. With width 2024 and height 2 the
                // numbers are 1945 and 1431; with height 3 and rollover the first becomes 1946.
                secYear = this.context.getString(ResourceIds.firstEraLabel) + " " + NumberLocalizer.toLocalizedDigits(monthDayOffset, this.context) + "," +
                        this.context.getString(ResourceIds.secondEraLabel) + " " + NumberLocalizer.toLocalizedDigits(yearDayOffset, this.context) + " " + this.context.getString(ResourceIds.eraSuffix);
            } else {
                int monthDayOffset = getMonthDayOffset(false);
                int yearDayOffset = getYearDayOffset(false);
                secMonText = this.monthInfo.getTags()[0] + " " + ((int) day);
                // Same padding as the rollover branch, using the first tag; day 7 gives "07" plus
                // the tag.
                secMon = String.format(Locale.ENGLISH, "%02d", Integer.valueOf(day)) + " " + this.monthInfo.getTags()[0];
                secYear = this.context.getString(ResourceIds.firstEraLabel) + " " + NumberLocalizer.toLocalizedDigits(monthDayOffset, this.context) + "," +
                        this.context.getString(ResourceIds.secondEraLabel) + " " + NumberLocalizer.toLocalizedDigits(yearDayOffset, this.context) + " " + this.context.getString(ResourceIds.eraSuffix);
            }
            // Shift the weekday column by two days when this option is on
            if (calendarSettings.isShowLunar()) {
                // Moves the start column back two places and wraps into 0..6, so firstWeekday 1
                // gives 6.
                int shiftedStart = firstWeekday - 2;
                if (shiftedStart < 0) {
                    shiftedStart += 7;
                }
                weekColumn = (shiftedStart + i) % 7;
            }
            // Flag second and fourth Saturdays of the month
            boolean secondSaturday = false;
            boolean fourthSaturday = false;
            // Saturday flags are computed only for column 6 with both options on; otherwise both
            // stay false.
            if (weekColumn == 6 && calendarSettings.isShowSecondary() && calendarSettings.isShowBadge()) {
                Calendar cellDate = DateConverter.INSTANCE.getCellDate(this.monthInfo, cellIndex);
                // Both checks read the converted date of the cell. DAY_OF_WEEK_IN_MONTH gives the
                // Saturday's ordinal within its month.
                if (cellDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && cellDate.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 2) {
                    secondSaturday = true;
                }
                if (cellDate.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && cellDate.get(Calendar.DAY_OF_WEEK_IN_MONTH) == 4) {
                    fourthSaturday = true;
                }
            }
            // The selected flag compares i with selectedPosition; the day number is kept both
            // localized and as an int, and the two null arguments are left unset here.
            ProcessedListItem processedListItem = new ProcessedListItem(NumberLocalizer.toLocalizedDigits(dayNumber, this.context), weekColumn, secMon, i == this.selectedPosition, dayNumber, secMonText, secYear, null, null, secondSaturday, fourthSaturday);
            filterItems.add(processedListItem);
            i = dayNumber;
        }
        // A separate list for the filtered view, so setFilterDates can later replace it without
        // changing the full list.
        List<ProcessedListItem> filterDates = new ArrayList<>(filterItems);
        dayItems = new ProcessedListModel(filterItems, filterDates);
    }

    /**
     * The +1 switches one month earlier for rollover cells. Width 2024 gives 1431, or 1432 when
     * height is at least 9, or at least 8 with rollover.
     */
    private int getYearDayOffset(boolean rollover) {
        // CalendarFragment2.setupAdapter stores the year as width and the month as height, so
        // these thresholds compare month numbers.
        int eraYear = this.monthInfo.getWidth() - 593;
        return ((this.monthInfo.getHeight() >= 8 && rollover) || this.monthInfo.getHeight() >= 9) ? eraYear + 1 : eraYear;
    }

    /**
     * Same rule with other thresholds. Width 2024 gives 1945, or 1946 when height is at least 4,
     * or at least 3 with rollover.
     */
    private int getMonthDayOffset(boolean rollover) {
        int eraYear = this.monthInfo.getWidth() - 79;
        return ((this.monthInfo.getHeight() >= 3 && rollover) || this.monthInfo.getHeight() >= 4) ? eraYear + 1 : eraYear;
    }

    /**
     * Rebuilds each full-list item's category indexes from festivalSets and attaches its special
     * cells. i is the 0-based index used by specialCells, day the 1-based number used by the
     * festival sets; day 5, for example, reads specialCells index 4. Each item gets a new
     * shuvoList, so repeated setData calls replace the categories rather than add to them. A day
     * can collect several categories, such as both BIBAHO and EXTRABIBAHO.
     */
    private void applyFestivalMarks() {
        int i = 0;

        for (ProcessedListItem item : dayItems.getDates()) {
            int day = i + 1;

            // Skips when no map was given or the day has no entry.
            if (specialCells != null && specialCells.get(i) != null) {
                item.setSpecials(specialCells.get(i));
            }
            List<Integer> shuvoList = new ArrayList<>();
            if (festivalSets.getBbh().contains(day)) {
                shuvoList.add(DayCategory.BIBAHO.getIndex());
            }
            if (festivalSets.getBbhEx().contains(day)) {
                shuvoList.add(DayCategory.EXTRABIBAHO.getIndex());
            }
            if (festivalSets.getAnno().contains(day)) {
                shuvoList.add(DayCategory.ANNO.getIndex());
            }
            if (festivalSets.getSadh().contains(day)) {
                shuvoList.add(DayCategory.SADH.getIndex());
            }
            if (festivalSets.getGrho().contains(day)) {
                shuvoList.add(DayCategory.GRIHOPROB.getIndex());
            }
            if (festivalSets.getGatro().contains(day)) {
                shuvoList.add(DayCategory.GATROHORID.getIndex());
            }
            if (festivalSets.getDiksh().contains(day)) {
                shuvoList.add(DayCategory.DIKSHA.getIndex());
            }
            if (festivalSets.getSgrho().contains(day)) {
                shuvoList.add(DayCategory.GRIHOAROMVO.getIndex());
            }
            if (festivalSets.getVum().contains(day)) {
                shuvoList.add(DayCategory.VUMI.getIndex());
            }
            item.setShuvoList(shuvoList);
            i++;
        }
    }

    /**
     * Stores the month's data, marks the items, then calls notifyDataSetChanged so bound cells
     * rebind with the new marks and holiMarker.
     */
    public void setData(SparseArray<List<CellData>> specialCells, ShuvokormoList festivalSets, long lastUpdate) {
        this.specialCells = specialCells;
        this.festivalSets = festivalSets;
        holiMarker = lastUpdate;
        applyFestivalMarks();
        notifyDataSetChanged();
    }

    public void setHijriMap(HijriMap map) {
        hijriMap = map;
    }

    /**
     * day is the 1-based day; values outside 1..day count throw from get(). No redraw is
     * requested here.
     */
    public void selectDay(int day) {
        selectedPosition = day - 1;
        // Marks the full-list item through setToday.
        dayItems.getDates().get(selectedPosition).setToday(true);
    }

    /**
     * Keeps the cell typed as CalendarDayView so bindCell can call its setters directly.
     */
    public static class CellHolder extends RecyclerView.ViewHolder {
        public CalendarDayView cellView;

        public CellHolder(CalendarDayView view) {
            super(view);
            cellView = view;
        }
    }

    /**
     * Builds the displayed subset from the full list for the chosen category, matching by the
     * 1-based getDay(). activeFilter is stored first, even when nothing matches. The displayed
     * list changes, and the event is logged, only when the subset is non-empty. Categories without
     * a case leave the subset empty and so change nothing.
     */
    @Override
    public void setFilter(DayCategory filter) {
        this.activeFilter = filter;
        List<ProcessedListItem> filteredDays = new ArrayList<>();
        switch (filter) {
            case ALL:
                filteredDays.addAll(dayItems.getDates());
                break;

            case SPECIALS:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    // Expects setData to have supplied specialCells; that map is keyed by 0-based
                    // index, hence getDay() - 1.
                    if (specialCells.get(dayItem.getDay() - 1) != null) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case BIBAHO:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    // BIBAHO shows days in either the extra or the normal set; the else-if adds a
                    // day found in both only once.
                    if (festivalSets.getBbhEx().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    } else if (festivalSets.getBbh().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case SADH:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    if (festivalSets.getSadh().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case ANNO:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    if (festivalSets.getAnno().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case GATROHORID:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    if (festivalSets.getGatro().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case GRIHOPROB:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    if (festivalSets.getGrho().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case GRIHOAROMVO:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    if (festivalSets.getSgrho().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case DIKSHA:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    if (festivalSets.getDiksh().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;

            case VUMI:
                for (ProcessedListItem dayItem : dayItems.getDates()) {
                    if (festivalSets.getVum().contains(dayItem.getDay())) {
                        filteredDays.add(dayItem);
                    }
                }
                break;
        }
        if (filteredDays.size() > 0) {
            dayItems.setFilterDates(filteredDays);
            notifyDataSetChanged();

            try {
                // The event name is FILTER_ plus filter.toString(); an analytics failure is logged
                // as an exception and does not escape setFilter.
                String filterName = filter.toString();
                FirebaseHelper.INSTANCE.logEvent(context, "FILTER" + "_" + filterName, null);
            } catch (Exception e) {
                FirebaseHelper.INSTANCE.logException(e);
            }
        }
    }
}
