/*
 * Shows one calendar month as a vertical list of day cells through CalendarAdapter, with data from
 * the application's HolidayDatabase. onCreateView gets the database, builds a DisplayStyle for the
 * month and creates the adapter, with this fragment as click listener. refreshData loads the
 * month's special entries and festival day sets through a BackgroundTask, using fetchLunarData for
 * Hijri months and fetchSolarData otherwise. populateFilters then passes the data to the adapter
 * and reports the available filters. monthCache serves as the loaded flag, so later refreshes only
 * report filters again; inherited fields such as year, month, isHijri and dataSpace select what is
 * read.
 */
package app.calendar.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.basecal.Application;
import com.talmelio.v2.help.database.model.CellData;

import app.resources.BoolRes;
import app.resources.ViewIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.calendar.store.HolidayDatabase;
import app.calendar.view.CalendarDayView;
import app.calendar.view.DayCategory;
import app.calendar.view.ShuvokormoList;
import app.style.DisplayStyle;
import app.hijri2.DateConverter;
import app.hijri2.CalendarUtils;
import app.ui.ThemeColors;
import app.core.FirebaseHelper;
import app.config.AppConfig;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CalendarFragment2 extends app.calendar.ui.CalendarFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private CalendarAdapter adapter;
    private RecyclerView.SmoothScroller smoothScroller;
    private HolidayDatabase dataSource;
    /**
     * Null until a fetch runs; the load methods fetch only while it is null.
     */
    private Map<String, JSONObject> monthCache = null;
    /**
     * Special entries keyed by 0-based day offset; each fetch replaces the whole map.
     */
    private SparseArray<List<CellData>> specialDays = new SparseArray<>();
    /**
     * Read through readCachedTime for the month key and passed to the adapter, which uses it as
     * holiMarker.
     */
    private long lastUpdate = 0L;
    private ShuvokormoList festivalSet = new ShuvokormoList();
    /**
     * Rebuilt by populateFilters with ALL first, then only the categories that have data.
     */
    private List<DayCategory> activeFilters = new ArrayList<>(0);

    /**
     * Returns null when there is no database, no stored month or any read fails, and setupAdapter
     * then creates no adapter. Besides the DisplayStyle it sets the inherited dayOfMonth and
     * endDay that fetchLunarData uses.
     */
    private app.style.DisplayStyle buildMonthData() {
        if (dataSource == null) return null;
        String monthKey = isHijri ?
                AppConfig.getInstance().getHijriModelId(year, month) :
                AppConfig.getInstance().getModelId(year, month);
        // The property name is month_ plus dataSpace, or plain month when dataSpace is empty.
        String propertyPrefix = !TextUtils.isEmpty(dataSpace) ? "month_" + dataSpace : "month";
        JSONObject monthData = dataSource.getJsonObject(monthKey, propertyPrefix);
        if (monthData == null) return null;
        app.style.DisplayStyle displayStyle = new app.style.DisplayStyle();
        // A boolean resource decides whether kind, level and grade come from the stored record or
        // from java.util.Calendar.
        if (requireContext().getResources().getBoolean(BoolRes.monthLayoutFromData)) {
            try {
                displayStyle.setKind((byte) monthData.getInt("i"));
                displayStyle.setLevel(CalendarUtils.readModelP(monthData));
                displayStyle.setGrade(CalendarUtils.readModelQ(monthData));
            } catch (Exception ignore) {
                return null;
            }
        } else {
            // Computes the layout from the calendar. For year 2024 and month 2 (March, since
            // Calendar months start at 0) the 1st is a Friday, so kind is 6 - 1 = 5 and level is
            // 31. Stepping back one day gives grade 29, the length of February.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            displayStyle.setKind((byte) (calendar.get(Calendar.DAY_OF_WEEK) - 1));
            displayStyle.setLevel((byte) calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            displayStyle.setGrade((byte) calendar.get(Calendar.DAY_OF_MONTH));
        }
        try {
            byte modelS = CalendarUtils.readModelS(monthData);
            displayStyle.setPhase(modelS);
            // dayOfMonth and endDay are fragment fields that fetchLunarData later reads to bound
            // its day window. For Hijri months the phase is shifted back by the first day's offset.
            dayOfMonth = modelS;
            if (isHijri) {
                displayStyle.setPhase((byte) (modelS - displayStyle.getKind()));
            }
            byte modelT = CalendarUtils.readModelT(monthData);
            displayStyle.setMode(modelT);
            // For example, level 30, mode 31 and start day 14 give endDay 30 - 17 = 13.
            endDay = (displayStyle.getLevel() - (modelT - dayOfMonth));
            return displayStyle;
        } catch (Exception e) {
            return null;
        }
    }

    // The month spans two Gregorian months; entries are mapped to day offsets from its first day.
    protected void fetchLunarData() {
        // When useBdCalendar is set, the map is loaded before any entries are read.
        if (useBdCalendar) {
            loadHijriMap();
        }
        String cacheKey = isHijri ?
                AppConfig.getInstance().getHijriModelId(year, month) :
                AppConfig.getInstance().getModelId(year, month);
        try {
            // On failure the exception is logged and lastUpdate keeps its earlier value.
            lastUpdate = readCachedTime(cacheKey);
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
        }
        // Fresh containers, so a reload never mixes in an earlier month's entries.
        specialDays = new SparseArray<>();
        festivalSet = new ShuvokormoList();
        DateConverter dateConverter = DateConverter.INSTANCE;
        // The first Gregorian month comes from SHIFT_BY_3 and its year from toGregorianYear; the
        // second month is the one after it.
        int gregorianYear = dateConverter.toGregorianYear(year, month);
        int shiftedMonth = CalendarUtils.SHIFT_BY_3[month];
        SparseArray<Integer> shiftedYears = new SparseArray<>();
        String monthKey2 = null;
        String monthKey1 = null;
        AppConfig appConfig = AppConfig.getInstance();
        monthKey1 = appConfig.getYearMonthKey(gregorianYear, shiftedMonth);
        String monthName1 = appConfig.getMonthKey(shiftedMonth);
        // The window starts at day dayOfMonth of the first month. epoch2 below is day endDay of
        // the second month, and entries outside this range are skipped.
        long epoch1 = appConfig.toDayNumber(gregorianYear, shiftedMonth, dayOfMonth);
        // Maps each month code to its Gregorian year, so day keys that carry only a month code can
        // be turned into a day number.
        shiftedYears.put(appConfig.monthToCode(shiftedMonth), gregorianYear);
        long epochDiff = 0;
        boolean isLeapYear = false;
        // A December start puts the second month in the next year. epochDiff counts the days from
        // the start to 31 December, for example 16 from 15 December, and the year advances.
        if (shiftedMonth == 11) {
            epochDiff = appConfig.toDayNumber(gregorianYear, 11, 31) - epoch1;
            gregorianYear += 1;
            isLeapYear = true;
        }
        // Wraps 11 to 0, so December is followed by January.
        shiftedMonth = ((shiftedMonth + 1) % 12);
        shiftedYears.put(appConfig.monthToCode(shiftedMonth), gregorianYear);
        monthKey2 = appConfig.getYearMonthKey(gregorianYear, shiftedMonth);
        String monthName2 = appConfig.getMonthKey(shiftedMonth);
        long epoch2 = appConfig.toDayNumber(gregorianYear, shiftedMonth, endDay);
        String festivalQuery = isHijri ?
                appConfig.getFestivalKey(year, month) :
                appConfig.getFestivalKey(year, month);
        // One query covers both months and the festival record.
        monthCache = dataSource.queryDayObjectsRange(dataSpace, new String[]{monthKey1, monthKey2}, new String[]{monthName1, monthName2}, festivalQuery);
        for (Map.Entry<String, JSONObject> entry : monthCache.entrySet()) {
            String dayCode = entry.getKey();
            // Keys starting with 22 carry the festival day sets; keys starting with 20 and 21
            // carry day entries in two key layouts.
            if (dayCode.startsWith("22")) {
                JSONObject content = entry.getValue();
                festivalSet.setBbh(dataSource.getJsonList(content, "bbh"));
                festivalSet.setBbhEx(dataSource.getJsonList(content, "bbhex"));
                festivalSet.setAnno(dataSource.getJsonList(content, "anno"));
                festivalSet.setSadh(dataSource.getJsonList(content, "sadh"));
                festivalSet.setGatro(dataSource.getJsonList(content, "gtro"));
                festivalSet.setGrho(dataSource.getJsonList(content, "grho"));
                festivalSet.setSgrho(dataSource.getJsonList(content, "sgrho"));
                festivalSet.setDiksh(dataSource.getJsonList(content, "diksh"));
                festivalSet.setVum(dataSource.getJsonList(content, "vum"));
                continue;
            } else {
                int day = 0;
                long epochTime = 0;
                if (dayCode.startsWith("20")) {
                    int monthIndex = appConfig.readMonthCode(dayCode, 5);
                    int yearVal = shiftedYears.get(monthIndex);
                    int dayVal = appConfig.readDay(dayCode, 5);
                    // Subtracting 'A' turns the month code into the 0-based month that toDayNumber
                    // takes, as in its 31 December call with 11.
                    epochTime = appConfig.toDayNumber(yearVal, monthIndex - 'A', dayVal);
                    if (epochTime < epoch1 || epochTime > epoch2) {
                        continue;
                    }
                    day = dayVal;
                } else if (dayCode.startsWith("21")) {
                    // Here the month code is the third character and the day is the rest of the
                    // key.
                    int monthIndex = appConfig.charToMonthCode(dayCode.toCharArray()[2]);
                    int yearVal = shiftedYears.get(monthIndex);
                    int dayVal = Integer.valueOf(dayCode.substring(3));
                    epochTime = appConfig.toDayNumber(yearVal, monthIndex - 'A', dayVal);
                    if (epochTime < epoch1 || epochTime > epoch2) {
                        continue;
                    }
                    day = dayVal;
                }
                // Days from the window start; the start day itself gives 0.
                int offsetDay = (int) (epochTime - epoch1);
                if (isLeapYear && offsetDay > 300) {
                    // In this branch the offset is rebuilt from the day number: with epochDiff 16,
                    // day 3 gives 19.
                    offsetDay = (int) (day + epochDiff);
                }
                JSONObject dayContent = entry.getValue();
                List<String> festivalIds = dataSource.getJsonList(dayContent, "m");
                if (festivalIds != null && festivalIds.size() > 0) {
                    List<CellData> specialDayDetails = new ArrayList<>();
                    for (String festivalId : festivalIds) {
                        CellData cellData = dataSource.getCellData(festivalId);
                        // Keeps entries whose getY() is 0 or less, or not later than
                        // gregorianYear; after a December start that is already the next year.
                        if (cellData != null && (cellData.getY() <= 0 || gregorianYear >= cellData.getY())) {
                            specialDayDetails.add(cellData);
                        }
                    }
                    if (specialDayDetails.size() > 0) {
                        // Entries from several keys that land on the same offset are merged into
                        // one list.
                        if (specialDays.get(offsetDay) != null) {
                            specialDays.get(offsetDay).addAll(specialDayDetails);
                        } else {
                            specialDays.put(offsetDay, specialDayDetails);
                        }
                    }
                }
            }
        }
    }

    /**
     * Adds the category only when its day list is non-empty.
     */
    private void addFilterIfAny(List<Integer> list, DayCategory type) {
        if (list.size() > 0) {
            activeFilters.add(type);
        }
    }

    /**
     * Fetches through a BackgroundTask the first time, with populateFilters as its second
     * Runnable; once monthCache is set, only the filters are reported again.
     */
    private void loadSolarMonth() {
        if (monthCache == null) {
            BackgroundTask backgroundTask = new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    fetchSolarData();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    populateFilters();
                }
            });
            backgroundTask.execute(new String[]{""});
        } else {
            showFilters();
        }
    }

    /**
     * Same flow as loadSolarMonth, with fetchLunarData as the fetch.
     */
    private void loadLunarMonth() {
        if (monthCache == null) {
            BackgroundTask backgroundTask = new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    fetchLunarData();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    populateFilters();
                }
            });
            backgroundTask.execute(new String[]{""});
        } else {
            showFilters();
        }
    }

    private void setupAdapter() {
        DisplayStyle monthData;
        // App code CALBD, in any letter case, selects buildMonthModel; every other app code uses
        // buildMonthData.
        boolean isCBD = "CALBD".equalsIgnoreCase(requireContext().getString(ResourceIds.appCode));
        if (isCBD) {
            monthData = buildMonthModel();
        } else {
            monthData = buildMonthData();
        }
        if (monthData == null) {
            // Without month data the list gets no adapter, and populateFilters then returns early.
            return;
        }

        // The adapter reads tags[0] and tags[1], so monthSpec must contain at least two parts
        // separated by '-'.
        String[] labelParts = monthSpec.split("-");
        monthData.setLabel(isHijri ? AppConfig.getInstance().getHijriModelId(year, month) : AppConfig.getInstance().getModelId(year, month));
        monthData.setTags(labelParts);
        // Width and height carry the year and month into the adapter's era year calculation.
        monthData.setWidth(year);
        monthData.setHeight(month);
        // fontPath goes in as calendarType and isHijri as useAlternateCalendar, and this fragment
        // handles cell clicks.
        adapter = new CalendarAdapter(requireContext(), monthData, fontPath, isHijri, this);
        if (isCBD) {
            adapter.setHijriMap(hijriMap);
        }
        recyclerView.setAdapter(adapter);
    }

    private void populateFilters() {
        // The task may finish after the fragment is detached or without an adapter; either case
        // skips the update.
        if (!isAdded() || adapter == null) {
            return;
        }
        if (useBdCalendar) {
            adapter.setHijriMap(hijriMap);
        }
        // Cleared first, so repeated calls do not add duplicates.
        activeFilters.clear();
        activeFilters.add(DayCategory.ALL);
        if (specialDays.size() > 0) {
            activeFilters.add(DayCategory.SPECIALS);
        }
        addFilterIfAny(festivalSet.getBbh(), DayCategory.BIBAHO);
        addFilterIfAny(festivalSet.getBbhEx(), DayCategory.EXTRABIBAHO);
        addFilterIfAny(festivalSet.getAnno(), DayCategory.ANNO);
        addFilterIfAny(festivalSet.getSadh(), DayCategory.SADH);
        addFilterIfAny(festivalSet.getGrho(), DayCategory.GRIHOPROB);
        addFilterIfAny(festivalSet.getSgrho(), DayCategory.GRIHOAROMVO);
        addFilterIfAny(festivalSet.getGatro(), DayCategory.GATROHORID);
        addFilterIfAny(festivalSet.getDiksh(), DayCategory.DIKSHA);
        addFilterIfAny(festivalSet.getVum(), DayCategory.VUMI);
        // setData runs after the fetch, so the adapter marks items with this month's entries
        // before the filters are shown.
        adapter.setData(specialDays, festivalSet, lastUpdate);
        showFilters();
    }

    private void showFilters() {
        if (listener == null || activeFilters.size() == 0) {
            return;
        }
        // The adapter goes along with the list; it implements FilterListener.
        listener.onFiltersLoaded(activeFilters, adapter);
    }

    @Override
    public boolean isFilterEnabled() {
        // Filtering is offered only while the fragment is visible.
        return isVisible();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(LayoutIds.fragmentCalendar, container, false);
        recyclerView = viewGroup.findViewById(ViewIds.calendarList);
        recyclerView.setVisibility(View.VISIBLE);
        // When this dark theme is active, the root gets a fixed dark grey background.
        if (ThemeColors.getInstance().isDarkTheme(inflater.getContext(), "com.talmelio.cal.theme.current.03")) {
            viewGroup.setBackgroundColor(0xff212121);
        }
        recyclerView.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);
        // Scrolls the selected day to the start of the list
        smoothScroller = new androidx.recyclerview.widget.LinearSmoothScroller(viewGroup.getContext()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        // dataSource must be set before setupAdapter, since buildMonthData returns null without
        // it.
        dataSource = ((Application) requireActivity().getApplication()).getDatabase();
        setupAdapter();
        return viewGroup;
    }

    @Override
    public void onDaySelected(int day) {
        // day is 1-based; the adapter marks it, and position day - 1 is scrolled to the start of
        // the list.
        adapter.selectDay(day);
        smoothScroller.setTargetPosition(day - 1);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void refreshData() {
        if (isHijri) {
            loadLunarMonth();
        } else {
            loadSolarMonth();
        }
    }

    /**
     * Single-month counterpart of fetchLunarData: entries are keyed by day of the month and
     * checked against the fragment's own year.
     */
    protected void fetchSolarData() {
        String monthKey = isHijri ?
                AppConfig.getInstance().getHijriModelId(year, month) :
                AppConfig.getInstance().getModelId(year, month);
        try {
            lastUpdate = readCachedTime(monthKey);
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
        }
        specialDays = new SparseArray<>();
        festivalSet = new ShuvokormoList();
        AppConfig appConfig = AppConfig.getInstance();
        String solarVal = appConfig.getYearMonthKey(year, month);
        String solarMonthName = appConfig.getMonthKey(month);
        String festivalQuery = isHijri ?
                appConfig.getFestivalKey(year, month) :
                appConfig.getFestivalKey(year, month);
        monthCache = dataSource.queryDayObjects(solarVal, solarMonthName, festivalQuery, dataSpace);
        for (Map.Entry<String, JSONObject> entry : monthCache.entrySet()) {
            String festivalCode = entry.getKey();
            // Only the bbh list is read from the festival record here, so BIBAHO is the only
            // festival category populateFilters can offer from this path.
            if (festivalCode.startsWith("22")) {
                JSONObject jsonObj = entry.getValue();
                festivalSet.setBbh(dataSource.getJsonList(jsonObj, "bbh"));
                continue;
            } else {
                // Keys starting with 20 hold the day from index 6, all others from index 3.
                int offset = festivalCode.startsWith("20") ? 6 : 3;
                int keyVal = Integer.valueOf(festivalCode.substring(offset));
                JSONObject jsonObj2 = entry.getValue();
                List<String> festivalIds = dataSource.getJsonList(jsonObj2, "m");
                if (festivalIds == null || festivalIds.size() <= 0) {
                    continue;
                }
                List<CellData> eventList = new ArrayList<>();
                for (String festivalId : festivalIds) {
                    CellData eventData = dataSource.getCellData(festivalId);
                    // Keeps entries whose getY() is 0 or less, or not later than year.
                    if (eventData != null && (eventData.getY() <= 0 || year >= eventData.getY())) {
                        eventList.add(eventData);
                    }
                }
                if (eventList.size() > 0) {
                    // Turns the 1-based day into the 0-based index the adapter reads, so day 1 is
                    // stored at 0.
                    keyVal--;
                    if (specialDays.get(keyVal) != null) {
                        specialDays.get(keyVal).addAll(eventList);
                    } else {
                        specialDays.put(keyVal, eventList);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only day cells open the daily view; the call runs in the Runnable handed to
        // startRadiusAnimation.
        if (v instanceof CalendarDayView) {
            CalendarDayView selectedView = (CalendarDayView) v;
            selectedView.startRadiusAnimation(new Runnable() {
                @Override
                public void run() {
                    // Passes the cell's day, the page's month and year, and the cell's secondary
                    // month and year labels.
                    openDaily(selectedView.getDay(), month, year, selectedView.getSecondaryMonthText(), selectedView.getSecondaryYear());
                }
            });
        }
    }
}
