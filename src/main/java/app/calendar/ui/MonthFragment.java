/*
 * Month page that shows a GridView of day cells and fills it with events. onCreateView takes the
 * holiday database from the Application and calls setupGrid, which builds the model through
 * buildMonthModel for "CALBD" or from cached JSON, then installs a GridAdapter. refreshData runs
 * one of two event loaders in a BackgroundTask. The loader fills eventsByDay, lastSync and
 * cachedEvents off the main thread, and updateGrid then pushes them into the adapter on the main
 * thread. The Gregorian loader reads dayOfMonth and endDay, which model building sets.
 */
package app.calendar.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.talmelio.basecal.Application;
import com.talmelio.v2.help.database.model.CellData;

import app.calendar.store.HolidayDatabase;
import app.config.AppConfig;
import app.core.FirebaseHelper;
import app.hijri2.CalendarUtils;
import app.hijri2.DateConverter;
import app.resources.BoolRes;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.style.DisplayStyle;
import app.ui.ThemeColors;
import calendar.ui.DayCell;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MonthFragment extends CalendarFragment {

    private GridAdapter adapter;
    /**
     * Maps a day number to its event list; each load replaces it with a new array, and updateGrid
     * reads it.
     */
    private SparseArray<List<CellData>> eventsByDay = new SparseArray<>();
    private GridView gridView;
    private HolidayDatabase api;
    private long lastSync;
    /**
     * Non-null after a load, and while it is non-null the background loaders only invalidate the
     * grid views instead of loading again.
     */
    private Map<String, JSONObject> cachedEvents;

    public MonthFragment() {
        this.lastSync = 0;
        this.cachedEvents = null;
    }

    // Fetch the events of this month by its own
    // year/month key and month prefix
    private void loadHijriEvents() {

        // A fresh map is made first so events from an earlier load are not mixed in.
        eventsByDay = new SparseArray<>();
        String monthKey = isHijri
                ? AppConfig.getInstance().getHijriModelId(year, month)
                : AppConfig.getInstance().getModelId(year, month);

        try {
            lastSync = readCachedTime(monthKey);
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
        }

        String docCode = AppConfig.getInstance().getYearMonthKey(year, month);
        String dayPrefix = AppConfig.getInstance().getMonthKey(month);
        cachedEvents = api.getDayObjects(docCode, dayPrefix, dataSpace);

        for (Map.Entry<String, JSONObject> entry : cachedEvents.entrySet()) {

            String key = entry.getKey();
            if (key.startsWith("22")) { // Keys starting with "22" are skipped
                continue;
            }

            // The day number is the key's tail, from index 6 for keys starting with "20" and from
            // index 3 otherwise; a non-numeric tail throws NumberFormatException, which ends the
            // loop.
            int dayOfMonth = Integer.valueOf(key.substring(key.startsWith("20") ? 6 : 3));
            List<String> rawMessages = api.getJsonList(entry.getValue(), "m");

            if (rawMessages == null || rawMessages.size() <= 0) {
                continue;
            }

            List<CellData> messages = new ArrayList<>();

            for (String raw : rawMessages) {
                CellData message = api.getCellData(raw);
                // A message is kept when its year is 0 or less, or is not after the displayed
                // year.
                if (message != null && (message.getY() <= 0 || year >= message.getY())) {
                    messages.add(message);
                }
            }

            // Messages for a day already present are appended to that day's existing list.
            if (messages.size() > 0) {
                if (eventsByDay.get(dayOfMonth) != null) {
                    eventsByDay.get(dayOfMonth).addAll(messages);
                } else {
                    eventsByDay.put(dayOfMonth, messages);
                }
            }
        }
    }

    // Fetch the events for the days of this month
    // using the Gregorian Month/Year codes it spans
    private void loadGregorianEvents() {

        // For "CALBD" the Hijri map is loaded here, in the background, so that updateGrid can pass
        // it to the adapter.
        if (useBdCalendar) {
            loadHijriMap();
        }

        String monthKey = isHijri
                ? AppConfig.getInstance().getHijriModelId(year, month)
                : AppConfig.getInstance().getModelId(year, month);
        try {
            lastSync = readCachedTime(monthKey);
        } catch (Exception e) {
            FirebaseHelper.INSTANCE.logException(e);
        }

        eventsByDay = new SparseArray<>();
        // The page spans the Gregorian month holding its first day (startMonth, day dayOfMonth)
        // and the next one; fetch keys, prefixes and a month-code-to-year map are built for both.
        int currentYear = DateConverter.INSTANCE.toGregorianYear(year, month);
        int startMonth = CalendarUtils.SHIFT_BY_3[month]; // Current month
        int startDate = this.dayOfMonth; // Date of month starts from

        SparseArray<Integer> gregYearMonths = new SparseArray<>();
        String[] fetchCodes = new String[2];
        String[] prefixCodes = new String[2];

        AppConfig keys = AppConfig.getInstance();
        fetchCodes[0] = keys.getYearMonthKey(currentYear, startMonth);
        prefixCodes[0] = keys.getMonthKey(startMonth);
        // toDayNumber values are compared as day counts, and curMills marks the first day of the
        // page.
        long curMills = keys.toDayNumber(currentYear, startMonth, startDate);
        gregYearMonths.put(keys.monthToCode(startMonth), currentYear);

        long countDown = 0;
        boolean isNewYear = false;

        // When the first month is 11 the next month falls in the following year; countDown is the
        // number of days from the start to the 31st, e.g. a start on the 14th gives 17.
        if (startMonth == 11) {
            countDown = keys.toDayNumber(currentYear, 11, 31) - curMills;
            // Goto the next year
            isNewYear = true;
            currentYear += 1;
        }

        // The modulo wraps month 11 to 0.
        int nextMonth = (startMonth + 1) % 12; // Next month
        gregYearMonths.put(keys.monthToCode(nextMonth), currentYear);
        fetchCodes[1] = keys.getYearMonthKey(currentYear, nextMonth);
        prefixCodes[1] = keys.getMonthKey(nextMonth);

        // The upper bound is endDay in the next month, so only keys between the page's first and
        // last days are used.
        long lastDayOfLastMonth = keys.toDayNumber(currentYear, nextMonth, this.endDay);
        cachedEvents = api.getDayObjectsByRange(dataSpace, fetchCodes, prefixCodes);

        for (Map.Entry<String, JSONObject> entry : cachedEvents.entrySet()) { // Iterate all messages

            String key = entry.getKey();
            if (key.startsWith("22")) { // Keys starting with "22" are skipped
                continue;
            }

            int monthCode, year, date = 0, dayOfMonth = 0;
            long timeMills = 0;

            // Key starts with "20" or "21" expected
            if (key.startsWith("20")) {
                // For "20" keys the month code and day are read from offset 5; codes outside the
                // two fetched months are skipped, and subtracting 65 gives the month passed to
                // toDayNumber.
                monthCode = keys.readMonthCode(key, 5);
                if (gregYearMonths.indexOfKey(monthCode) < 0) {
                    continue;
                }
                year = gregYearMonths.get(monthCode);
                monthCode = monthCode - 65; // Gregorian month
                date = keys.readDay(key, 5);
                timeMills = keys.toDayNumber(year, monthCode, date);
                if (timeMills < curMills || timeMills > lastDayOfLastMonth) {
                    continue;
                }

            } else if (key.startsWith("21")) {
                // For "21" keys the month code comes from the character at index 2 and the day
                // from the rest of the key.
                monthCode = keys.charToMonthCode(key.toCharArray()[2]);
                if (gregYearMonths.indexOfKey(monthCode) < 0) {
                    continue;
                }
                year = gregYearMonths.get(monthCode);
                monthCode = monthCode - 65; // Gregorian month
                date = Integer.parseInt(key.substring(3));
                timeMills = keys.toDayNumber(year, monthCode, date);
                if (timeMills < curMills || timeMills > lastDayOfLastMonth) {
                    continue;
                }
            }

            // The cell day is the offset from the first day plus one; e.g. a key on the 20th with
            // a start on the 14th gives day 7.
            dayOfMonth = (int) (timeMills - curMills) + 1; // Day of month
            // Across the year end, days of the next year are counted on from the 31st
            if (isNewYear && dayOfMonth > 300) {
                // e.g. date 3 with countDown 17 gives day 21.
                dayOfMonth = (int) (date + countDown) + 1;
            }

            List<String> rawMessages = api.getJsonList(entry.getValue(), "m");

            if (rawMessages == null || rawMessages.size() <= 0) {
                continue;
            }

            List<CellData> messages = new ArrayList<>();

            for (String raw : rawMessages) {
                CellData message = api.getCellData(raw);
                // The year filter uses currentYear, which has moved to the next year when the page
                // crosses the year end.
                if (message != null && (message.getY() <= 0 || currentYear >= message.getY())) {
                    messages.add(message);
                }
            }

            if (messages.size() > 0) {
                if (eventsByDay.get(dayOfMonth) != null) {
                    eventsByDay.get(dayOfMonth).addAll(messages);
                } else {
                    eventsByDay.put(dayOfMonth, messages);
                }
            }
        }
    }

    /**
     * Builds the model from the JSON stored under the month id and the key "month", or "month_"
     * plus dataSpace; returns null when detached, when no JSON is stored, or when a read fails.
     */
    private DisplayStyle loadModelFromCache() {

        if (api == null || getContext() == null) {
            return null;
        }

        String cacheKey = isHijri
                ? AppConfig.getInstance().getHijriModelId(year, month)
                : AppConfig.getInstance().getModelId(year, month);
        String modelKey = !TextUtils.isEmpty(dataSpace)
                ? String.format("month_%s", dataSpace) : "month";
        JSONObject data = api.getJsonObject(cacheKey, modelKey);
        if (data == null) {
            return null;
        }

        DisplayStyle model = new DisplayStyle();
        // With the useJsonMonthData flag, leading cells, length and grade come from the JSON.
        // Otherwise they come from the Gregorian calendar: kind is the weekday of the 1st counted
        // from Sunday as 0, level is the month length and grade is the length of the previous
        // month.
        if (getContext().getResources().getBoolean(BoolRes.useJsonMonthData)) {
            try {
                model.setKind((byte) data.getInt("i"));
                model.setLevel(CalendarUtils.readModelP(data));
                model.setGrade(CalendarUtils.readModelQ(data));
            } catch (Exception ignored) {
                return null;
            }
        } else {
            // Initialize start date - basis of month length and indices
            Calendar time = Calendar.getInstance();
            time.set(Calendar.YEAR, year);
            time.set(Calendar.MONTH, month);
            time.set(Calendar.DAY_OF_MONTH, 1); // Set first date of month
            model.setKind((byte) (time.get(Calendar.DAY_OF_WEEK) - 1));
            model.setLevel((byte) time.getActualMaximum(Calendar.DATE));
            time.add(Calendar.DATE, -1);
            model.setGrade((byte) time.get(Calendar.DATE));
        }

        try {
            byte startDay = CalendarUtils.readModelS(data);
            dayOfMonth = startDay;
            // For Hijri pages the phase is moved back by the number of leading cells.
            model.setPhase(isHijri ? (byte) (startDay - model.getKind()) : startDay);
            byte endDay =  CalendarUtils.readModelT(data);
            model.setMode(endDay);
            // dayOfMonth must be set above first. For example, getLevel 30, mode 29 and start 14
            // give endDay 15.
            this.endDay = (model.getLevel() - (endDay - dayOfMonth));
        } catch (Exception ignored) {
            return null;
        }
        return model;
    }

    // Loads the events of this month in the background, then updates the grid
    private void loadHijriInBackground() {

        // Only the first refresh loads; while cachedEvents is set, later calls only redraw the
        // views.
        if (this.cachedEvents == null) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    loadHijriEvents();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    updateGrid();
                }
            }).execute("");
        } else {
            gridView.invalidateViews();
        }
    }

    // Loads the events by Gregorian codes in the background, then updates the grid
    private void loadGregorianInBackground() {

        if (this.cachedEvents == null) {
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    loadGregorianEvents();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    updateGrid();
                }
            }).execute("");
        } else {
            gridView.invalidateViews();
        }
    }

    private void setupGrid() {

        // Width and height are overwritten below with year and month, replacing the indices
        // buildMonthModel stored.
        DisplayStyle model = useBdCalendar ? buildMonthModel() : loadModelFromCache();
        if (model == null || getContext() == null) {
            return;
        }

        String[] tags = monthSpec.split("-");
        String label = isHijri
                ? AppConfig.getInstance().getHijriModelId(year, month)
                : AppConfig.getInstance().getModelId(year, month);
        model.setLabel(label);
        model.setTags(tags);
        model.setWidth(year);
        model.setHeight(month);

        // fontPath is passed in the adapter's dataSpace parameter.
        adapter = new GridAdapter(getContext(), model, this, fontPath);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Disabled cells, the leading and trailing days, ignore taps; for enabled cells,
                // selection and opening the daily screen are passed to startRadiusAnimation as a
                // Runnable.
                if (view == null) {
                    return;
                }

                if (!view.isEnabled()) {
                    return;
                }

                final DayCell cell = (DayCell) view;
                cell.startRadiusAnimation(new Runnable() {
                    @Override
                    public void run() {
                        adapter.selectDay(position);
                        openDaily(cell.getDay(), month, year, cell.getSecondaryMonth() , cell.getSecondaryYear());
                    }
                });
            }
        });
    }

    
    private void updateGrid() {
        // Skips the update when the fragment has left its activity or the activity is finishing,
        // since the background load can finish after either.
        if (isAdded() && getActivity() != null && !getActivity().isFinishing() && adapter != null) {
            if (useBdCalendar) {
                adapter.setHijriMap(hijriMap);
            }
            // updateEvents changes cells in place, and notifyDataSetChanged then redraws the grid.
            adapter.updateEvents(eventsByDay, lastSync);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the grid layout from XML
        ViewGroup gridLayout = (ViewGroup) inflater.inflate(LayoutIds.monthGridLayout, container, false);

        // Dark sub action bar background for the dark theme
        ThemeColors theme = ThemeColors.getInstance();
        if (theme.isDarkTheme(inflater.getContext(), "com.talmelio.cal.theme.current.03")) {
            gridLayout.setBackgroundColor(ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_SUB_ACTION_BAR));
        }

        this.gridView = gridLayout.findViewById(ViewIds.monthGrid);
        this.gridView.setVisibility(View.VISIBLE);

        // Holiday data source from the application
        this.api = ((Application) getActivity().getApplication()).getDatabase();

        // Needs gridView and api set above, since setupGrid installs the adapter on gridView.
        setupGrid(); // Populate GridView with adapter

        return gridLayout; // The inflated layout is the fragment's root view
    }

    @Override
    public void onDaySelected(int day) {
        // Only the cell of the given day is marked, and only if the adapter exists and the day
        // lies on this page.
        if (adapter != null) {
            adapter.markToday(day);
        }
    }

    /**
     * Reloads the events of this month in the background.
     */
    @Override
    public void refreshData() {
        // With isHijri set, the loader that reads keys by Gregorian month codes runs; otherwise
        // the one keyed by this page's own year and month runs.
        if (isHijri) {
            loadGregorianInBackground();
        } else {
            loadHijriInBackground();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Redraws and relayouts the cells so they pick up the new configuration.
        gridView.invalidateViews();
        gridView.requestLayout();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean isFilterEnabled() {
        // Filtering counts as enabled only while the fragment is visible.
        return isVisible();
    }
}
