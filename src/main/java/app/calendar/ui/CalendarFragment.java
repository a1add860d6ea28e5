/*
 * Base fragment for one month page. newInstance picks a MonthFragment or a CalendarFragment2 and
 * writes day, month, year and flags both into fields and into the arguments bundle, and onCreate
 * reads them back. buildMonthModel and loadHijriMap get the month's start Calendar, length and
 * leading-cell count from the day field through CalendarConverter. buildMonthModel also leaves
 * dayOfMonth and endDay in fields that subclasses read afterwards. openDaily turns a tapped cell
 * into an Intent for DailyActivity, converting the date first when isHijri is set, and
 * BackgroundTask runs one Runnable off the main thread and another on it afterwards.
 */
package app.calendar.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.config.AppConfig;
import listeners.ChangeListener;
import app.lanvomex.CalendarConverter;
import app.resources.ArrayRes;
import app.resources.ResourceIds;
import app.settings.SettingsPrefs;
import clock.CalendarClock;
import app.widget.data.DaySelectionListener;
import calendar.ui.ThemeConfig;

import app.hijri2.CalendarUtils;
import app.hijri2.DateConverter;
import app.hijri2.HijriDates;
import app.style.DisplayStyle;

import com.talmelio.datecalculation.bean.HijriMap;
import com.talmelio.v2.basecal.activity.DailyActivity;

import java.util.Calendar;

public abstract class CalendarFragment extends Fragment implements DaySelectionListener, CalendarCallbacks {

    /**
     * Date state shared with subclasses: day holds the value stored under "p", while dayOfMonth
     * and endDay hold values only after buildMonthModel or a subclass has filled them in.
     */
    protected int month, year, day, baseYear, dayOfMonth, endDay;
    protected String monthSpec;
    protected String dataSpace = "";
    protected boolean isHijri;
    protected String fontPath; // Font file path
    protected ChangeListener listener;
    protected HijriMap hijriMap; // Hijri dates data for the Hijri months
    /**
     * True when the string resource at calendarTypeKey equals "CALBD", ignoring case; set in
     * onCreate and used to choose between model and date paths.
     */
    protected boolean useBdCalendar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without arguments each field keeps the value newInstance assigned; with arguments, a
        // missing int key reads as 0 and a missing string key as null.
        day = getArguments() != null ? getArguments().getInt("p") : day;
        month = getArguments() != null ? getArguments().getInt("m") : month;
        year = getArguments() != null ? getArguments().getInt("y") : year;
        isHijri = getArguments() != null ? getArguments().getBoolean("r") : isHijri;
        dataSpace = getArguments() != null ? getArguments().getString("dataSpace") : dataSpace;
        fontPath = getArguments() != null ? getArguments().getString("fontPath") : fontPath;
        // month indexes the monthSpecs array directly, so it must lie within that array's bounds
        // or an ArrayIndexOutOfBoundsException is thrown.
        this.monthSpec = getResources().getStringArray(ArrayRes.monthSpecs)[month];
        // baseYear is fifty less than the regional year of the configured base date, and the year
        // indices computed below are taken relative to it.
        baseYear = CalendarConverter.getInstance().getRegionalYear(CalendarClock.parse(getString(ResourceIds.baseYearKey))) - 50;
        useBdCalendar = "CALBD".equalsIgnoreCase(getString(ResourceIds.calendarTypeKey));
    }

    /**
     * Builds the grid model for the month containing day: the converter gives the month and year
     * indices, the number of leading cells (prefixDays), the first day as a Calendar and the month
     * length. As side effects it sets dayOfMonth to the start's day of month and endDay to the day
     * of month level days after the start.
     */
    protected DisplayStyle buildMonthModel() {

        DisplayStyle model = new DisplayStyle();
        CalendarConverter convertor = CalendarConverter.getInstance();
        String label = isHijri ? 
                AppConfig.getInstance().getHijriModelId(year, month) : AppConfig.getInstance().getModelId(year, month);
        int monthIndex = convertor.getMonthIndex(this.day);
        int yearIndex = convertor.getYearIndex(baseYear, this.day);
        boolean basedOnRule = SettingsPrefs.instance.isShowWidget(getContext());
        // getPrefixDays, getMonthLength and getGrade take a one-based month, while toCalendar and
        // setHeight take the zero-based index.
        int prefixDays = convertor.getPrefixDays(monthIndex + 1, yearIndex, basedOnRule);
        Calendar start = convertor.toCalendar(yearIndex, monthIndex, 1, basedOnRule);
        int level = convertor.getMonthLength(monthIndex + 1, yearIndex, basedOnRule);
        // end is cloned before start is moved back, so end stays anchored level days after the
        // first day of the month.
        Calendar end = (Calendar) start.clone();
        model.setLabel(label);
        model.setGrade((byte) convertor.getGrade(monthIndex + 1, yearIndex, basedOnRule));
        end.add(Calendar.DATE, level);
        model.setLevel((byte) level);
        model.setHeight(monthIndex);
        model.setWidth(yearIndex);
        // Mode holds the number of days in the Gregorian month in which this month starts.
        model.setMode((byte) start.getActualMaximum(Calendar.DATE));
        model.setTags(monthSpec.split("-"));
        dayOfMonth = (byte) start.get(Calendar.DAY_OF_MONTH);
        // Moving back prefixDays days gives the date of the first leading cell. For example, a
        // start on the 14th with prefixDays 3 gives phase 11.
        start.add(Calendar.DATE, -1 * prefixDays);
        model.setPhase((byte) start.get(Calendar.DAY_OF_MONTH));
        model.setKind((byte) prefixDays);
        endDay = end.get(Calendar.DAY_OF_MONTH);
        return model;
    }

    /**
     * Returns the long stored under a key built from the event id and the current calculation mode
     * index, or 0 when nothing is stored; throws when the fragment has no context.
     */
    protected long readCachedTime(String event) throws Exception {

        Context context = getContext();
        if (context == null) {
            throw new Exception("Null context");
        }

        SettingsPrefs settings = SettingsPrefs.instance;
        int calcModeIndex = settings.getCalculationModeIndex(context);
        String prefKey = AppConfig.getInstance().buildMonthKey(event, calcModeIndex);
        return settings.getLongPrefOrDefault(context, prefKey, 0L);
    }

    protected void loadHijriMap() {

        // The map is loaded only when a ThemeConfig built with defaults reports showHijri;
        // otherwise hijriMap keeps its earlier value, possibly null.
        ThemeConfig themeConfig = new ThemeConfig.ThemeConfigBuilder().build();
        if (themeConfig.isShowHijri()) {
            CalendarConverter convertor = CalendarConverter.getInstance();
            int monthIndex = convertor.getMonthIndex(this.day);
            int yearIndex = convertor.getYearIndex(baseYear, this.day);
            boolean basedOnRule = SettingsPrefs.instance.isShowWidget(getContext());
            Calendar time = convertor.toCalendar(yearIndex, monthIndex, 1, basedOnRule);
            int level = convertor.getMonthLength(monthIndex + 1, yearIndex, basedOnRule);
            // Uses the same start date and month length as buildMonthModel, so the map lines up
            // with the grid's enabled cells.
            hijriMap = HijriDates.getInstance().getMonthMap(getContext(), time, level);
        }
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }
    
    /**
     * With isHijri off, the given day, month and year pass through unchanged. With isHijri on,
     * openHijriDaily computes the date unless the calendar type is "CALBD", in which case the
     * converter maps the arguments to a Gregorian Calendar. Returns without action when the
     * fragment has no context.
     */
    public void openDaily(int day, int month, int year, String secondaryMonth, String secondaryYear) {

        Context ctx = getContext();
        if (ctx == null) {
            return;
        }

        Intent intent;
        if (!isHijri) {
            intent = new Intent(ctx, DailyActivity.class);
            intent.putExtra("EXTRA_ENG_DATE", day);
            intent.putExtra("EXTRA_ENG_MONTH", month);
            intent.putExtra("EXTRA_ENG_YEAR", year);

        } else {
            if (!"CALBD".equalsIgnoreCase(ctx.getString(ResourceIds.calendarTypeKey))) {
                openHijriDaily(day, secondaryMonth, secondaryYear);
                return;
            }
            intent = new Intent(ctx, DailyActivity.class);
            SettingsPrefs settings = SettingsPrefs.instance;
            Calendar result = CalendarConverter.getInstance().toCalendar(year, month, day,
                    settings.isShowWidget(ctx));
            intent.putExtra("EXTRA_ENG_DATE", (result.get(Calendar.DAY_OF_MONTH)));
            intent.putExtra("EXTRA_ENG_MONTH", (result.get(Calendar.MONTH)));
            intent.putExtra("EXTRA_ENG_YEAR", (result.get(Calendar.YEAR)));
        }

        intent.putExtra("EXTRA_SECONDARY_DATE", secondaryMonth);
        intent.putExtra("EXTRA_OBDO", secondaryYear);
        // Both launch paths set this extra to 666.
        intent.putExtra("com.talmelio.basecal.v2.date.startmode", 666);
        startActivity(intent);
    }

    /**
     * Gets the Gregorian date of the tapped cell from the page's first date rather than from the
     * converter.
     */
    private void openHijriDaily(int day, String secondaryMonth, String secondaryYear) {

        int engYear = DateConverter.INSTANCE.toGregorianYear(year, month);
        int engMonth = CalendarUtils.SHIFT_BY_3[month];
        int engDate = this.dayOfMonth;

        Calendar result = Calendar.getInstance();
        result.set(engYear, engMonth, engDate);
        // The start is the year from DateConverter, the month from SHIFT_BY_3 and dayOfMonth from
        // model building, and Calendar rolls over month ends; e.g. start on the 14th and day 20
        // gives the 2nd of the next month when the starting month has 31 days.
        result.add(Calendar.DAY_OF_MONTH, day - 1);

        Intent intent = new Intent(getContext(), DailyActivity.class);
        intent.putExtra("EXTRA_ENG_DATE", result.get(Calendar.DAY_OF_MONTH));
        intent.putExtra("EXTRA_ENG_MONTH", result.get(Calendar.MONTH));
        intent.putExtra("EXTRA_ENG_YEAR", result.get(Calendar.YEAR));
        intent.putExtra("EXTRA_SECONDARY_DATE", secondaryMonth);
        intent.putExtra("EXTRA_OBDO", secondaryYear);
        intent.putExtra("com.talmelio.basecal.v2.date.startmode", 666);
        startActivity(intent);
    }

    // Creates the month grid fragment or the alternative one, with its arguments
    public static CalendarFragment newInstance(boolean isHijri , boolean isMonth, int day, int year, int month,
                                               String dataSpace, String fontPath) {

        // The fields are also set directly, so they hold values before onCreate reads the bundle.
        CalendarFragment fragment = isMonth ? new MonthFragment() : new CalendarFragment2();

        Bundle args = new Bundle();
        args.putInt("p", day);
        args.putInt("m", month);
        args.putInt("y", year);
        args.putBoolean("r", isHijri);
        args.putString("dataSpace", dataSpace);
        args.putString("fontPath", fontPath);
        fragment.day = day;
        fragment.year = year;
        fragment.month = month;
        fragment.isHijri = isHijri;
        fragment.dataSpace = dataSpace;
        fragment.fontPath = fontPath;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs workTask in doInBackground off the main thread and onDone in onPostExecute on the main
     * thread once the work returns; the String parameters to execute are ignored.
     */
    public static class BackgroundTask extends AsyncTask<String, Void, Void> {

        private final Runnable workTask;
        private final Runnable onDone;

        protected BackgroundTask(Runnable workTask, Runnable onDone) {
            this.workTask = workTask;
            this.onDone = onDone;
        }

        @Override
        protected Void doInBackground(String... params) {
            workTask.run();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            onDone.run();
        }
    }
}
