/*
 * Runs the main month-calendar screen: a ViewPager of CalendarFragment pages, one per month, where
 * page position = monthIndex + 12 × (year − baseYear). onCreate wires the views and loads today's
 * WidgetData, which fixes baseYear, pageCount and today's position. onStart queues background work
 * and waits for the pager's first layout, then stores a cell height and calls setupPager, which
 * either reloads today or shows pendingPage. showPage builds the adapter lazily and attaches the
 * shared page listener; selectPage then updates the toolbar titles and refreshes the chosen
 * fragment after a short delay. The pendingPage field carries the page to return to across layout
 * passes, configuration changes and saved instance state.
 */
package com.talmelio.v2.basecal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.talmelio.basecal.Application;
import com.talmelio.v2.basecal.ads.AdLoader;
import com.talmelio.v2.basecal.widget.CalendarPager;
import com.talmelio.v2.basecal.widget.NavigationView;
import com.talmelio.v2.basecal.workers.SyncWorker;
import com.talmelio.v2.help.database.model.CalMeta;
import com.talmelio.v3.basecal.widgets.MonthFilterView;
import com.talmelio.v3.basecal.workers.HolidayColorWorker;
import com.talmelio.v4.basecal.activity.HelpActivity;
import com.talmelio.v4.basecal.workers.HijriCloudWorker;
import com.talmelio.v5.basecal.activity.UtilityActivity;

import ads.BannerAdLoader;

import app.calendar.ui.CalendarCallbacks;
import app.calendar.ui.CalendarFragment;
import clock.CalendarClock;
import app.lanvomex.CalendarConverter;
import app.hijri2.CalendarUtils;
import app.hijri2.DateConverter;
import dialog.DialogManager;
import app.calendar.view.DayCategory;
import app.font.FontProvider;
import listeners.ChangeListener;
import listeners.FilterListener;
import app.core.FirebaseHelper;
import app.resources.AppMenus;
import app.resources.ArrayRes;
import app.resources.AttrIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import app.resources.WeekdayListAdapter;
import app.settings.SettingsPrefs;
import app.calendar.store.HolidayDatabase;
import calendar.ui.ThemeConfig;
import app.ui.DensityUtils;
import app.ui.NumberLocalizer;
import app.ui.ThemeColors;
import app.widget.data.WidgetData;
import app.widget.data.WidgetDataHelper;
import app.widget.data.WidgetDataListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Each CalendarFragment gets this activity as its listener, and the theme sheet gets it as its
 * click listener, so page callbacks and bottom-sheet taps both arrive here.
 */
public class CalendarActivity extends BaseCalActivity implements ChangeListener, View.OnClickListener {

    /**
     * The title shows the primary month and year. The subtitle shows the secondary month, plus a
     * year where the calendar type calls for one.
     */
    private TextView titleView, subtitleView;
    private CalendarPager calendarPager;
    private MonthPagerAdapter pagerAdapter;
    private ViewPager.OnPageChangeListener pageListener;
    private AlertDialog navigationDialog;
    private Handler handler = new Handler();
    private MonthFilterView filterView;
    /**
     * pageCount is the month count from calMeta and is also the adapter's count. baseYear is the
     * year at page 0. Both are set in updateCalendarInfo.
     */
    private int pageCount, baseYear;
    private CalMeta calMeta;
    /**
     * currentPosition is today's page and currentDay is today's day number. selectPage uses them
     * to highlight today only when that page is the one shown.
     */
    private int currentPosition, currentDay;
    private Menu menu;
    private NavigationView navigationView;
    /**
     * Only one of the two weekday header bars is visible at a time, chosen in showPage from the
     * regional toggle preference.
     */
    private View dualBar, singleBar;

    private ThemePickerSheet themeSheet = new ThemePickerSheet();

    private HolidayDatabase database;

    /**
     * Localized year labels for the pickers. They are built the first time createNavigationView
     * runs and reused after that.
     */
    private String[] primaryYears, secondaryYears;

    /**
     * Set inside onCreate's data callback and passed to every fragment, so it is null until that
     * callback has run.
     */
    private String languageTag;

    private int pendingPage = -1; // page to restore once the pager is laid out

    static {
        // Lets AppCompat inflate vector drawables from resources in places such as drawable
        // containers. It is set once when the class loads, before any layout is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Builds the go-to-date pickers so that a (month, year-index) pair maps back to page month +
     * 12 × year. For example, 1200 pages give a year picker of 0..99 labelled
     * baseYear..baseYear+99. The optional mode selector switches the same pickers to regional
     * English navigation.
     */
    private View createNavigationView() {

        navigationView = (NavigationView) LayoutInflater.from(this).inflate(
                darkTheme ? LayoutIds.darkNavigationLayout : LayoutIds.navigationLayout, null);
        navigationView.bindPickers();

        NumberPicker monthPickerView = navigationView.getMonthPicker();
        monthPickerView.setMinValue(0);
        monthPickerView.setMaxValue(11);

        int monthRes = isFeatureEnabled() ? ArrayRes.regionalMonthNames : ArrayRes.primaryMonthNames;

        navigationView.setPrimaryMonthRes(isFeatureEnabled() ? ArrayRes.regionalMonthNames : ArrayRes.primaryMonthNames);

        monthPickerView.setDisplayedValues(getResources().getStringArray(monthRes));

        NumberPicker yearPickerView = navigationView.getYearPicker();
        yearPickerView.setMinValue(0);

        // This is the last year index, not a count. For example, getCount() of 1200 gives 99.
        // Integer division drops any trailing months that do not fill a whole year.
        int primaryCount = (calMeta.getCount() / 12) - 1;

        yearPickerView.setMaxValue(primaryCount);

        // Decomposes the current page. For example, position 27 gives month 3 in year index 2.
        int monthNo = currentPosition % 12;

        monthPickerView.setValue(monthNo);

        navigationView.setCurrentPrimaryMonth(monthNo);

        int primaryNo = currentPosition / 12;

        yearPickerView.setValue(primaryNo);

        navigationView.setCurrentPrimaryYear(primaryNo);

        // Labels are localized only once; later calls reuse the cached array.
        if (primaryYears == null) {

            primaryYears = new String[primaryCount + 1];

            for (int i = 0; i <= primaryCount; i++) {
                primaryYears[i] = NumberLocalizer.toLocalizedDigits(baseYear + i, this);
            }

        }
        navigationView.setPrimaryYears(primaryYears);
        yearPickerView.setDisplayedValues(primaryYears);

        // Secondary labels number one fewer than the primary ones. They start at the Gregorian
        // year of baseYear's first month plus one: if that year is G, the labels run G+1 …
        // G+primaryCount.
        if (isFeatureEnabled() && secondaryYears == null) {

            secondaryYears = new String[primaryCount];

            int startYear = DateConverter.INSTANCE.toGregorianYear(baseYear, 0);

            for (int i = 0; i < primaryCount; i++) {
                secondaryYears[i] = NumberLocalizer.toLocalizedDigits(startYear + i + 1, this);
            }

            navigationView.setSecondaryYears(secondaryYears);
        }

        if (isFeatureEnabled()) {

            // The secondary month for monthNo is looked up in CalendarUtils.SHIFT_BY_3.
            navigationView.setCurrentSecondaryMonth(CalendarUtils.SHIFT_BY_3[monthNo]);

            // The secondary year index lags the primary one by one and is clamped so that primary
            // year 0 maps to 0 rather than −1.
            navigationView.setCurrentSecondaryYear(primaryNo - 1 < 0 ? 0 : primaryNo - 1);
            navigationView.setSecondaryYears(secondaryYears);

            navigationView.setSecondaryMonthRes(ArrayRes.primaryMonthNames);

            View radioButtons = navigationView.findViewById(ViewIds.navModeSelector);

            final TextView caption = radioButtons.findViewById(ViewIds.navModeCaption);

            // A popup with item 0 (primary) and item 1 (regional). Picking one updates the
            // caption, sets regional English navigation only for id 1, and redraws the pickers.
            final PopupMenu p = new PopupMenu(this, caption);

            Typeface typeface = FontProvider.getInstance().getTypeface(this);

            String primaryStr = getString(ResourceIds.primaryNavLabel);
            String regionalStr = getString(ResourceIds.regionalNavLabel);

            CharSequence primary = FontProvider.getInstance().applyFont(primaryStr, typeface);
            CharSequence regional = FontProvider.getInstance().applyFont(regionalStr, typeface);

            p.getMenu().add(Menu.NONE, 0, Menu.NONE, primary);
            p.getMenu().add(Menu.NONE, 1, Menu.NONE, regional);

            caption.setText(primary);

            p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    caption.setText(item.getTitle());

                    navigationView.setRegionalEnglishNav(item.getItemId() == 1);
                    navigationView.refreshPickers();

                    return false;
                }
            });

            radioButtons.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    p.show();
                }
            });

            radioButtons.setVisibility(View.VISIBLE);
        }

        return navigationView;
    }

    /**
     * Records the page as pendingPage and updates the titles, then hides the filter bar until the
     * page reports its filters through onFiltersLoaded. If the fragment is not instantiated yet or
     * has filters disabled, the bar stays hidden and nothing is refreshed. Otherwise, after 400 ms
     * the page highlights today (only on today's page) and reloads its data.
     */
    private void selectPage(final int position) {
        pendingPage = position;
        updateTitles(position);
        filterView.setVisibility(View.INVISIBLE);
        final CalendarCallbacks page = pagerAdapter.getPageView(position);

        if (page == null || !page.isFilterEnabled())
            return;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (position == currentPosition)
                    page.onDaySelected(currentDay);
                page.refreshData();
            }
        }, 400);
    }

    /**
     * Called by a page once its day categories are loaded. The bar binds to that page's listener,
     * starts on ALL and becomes visible again after selectPage hid it.
     */
    @Override
    public void onFiltersLoaded(List<DayCategory> loadedFilters, FilterListener listener) {
        filterView.setFilterable(listener);
        filterView.setFilters(loadedFilters, DayCategory.ALL);
        filterView.setVisibility(View.VISIBLE);
        filterView.selectFilter(DayCategory.ALL);
    }

    /**
     * Prepares the page listener once the pager height is known, shows the
     * target page (or loads the current month) and loads the ads.
     */
    private void setupPager(final int targetPage) {
        // Title sizes depend on the action bar height, so they are set here rather than in
        // onCreate.
        applyTitleSizes();

        WeekdayListAdapter adapter = new WeekdayListAdapter(this);
        // The listener is created once and reused across every setupPager call. showPage removes
        // it before adding it again, so it is never registered twice.
        if (pageListener == null) {
            pageListener = new ViewPager.OnPageChangeListener() {
                private int selectedPage = 0;

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // selectPage runs only when scrolling settles. Pages passed over during a
                    // fling are never refreshed; only the last one selected is.
                    if (state == ViewPager.SCROLL_STATE_IDLE)
                        selectPage(selectedPage);
                }

                @Override
                public void onPageSelected(int position) {
                    selectedPage = position;
                    // Kept in step immediately, so a configuration change during the scroll still
                    // resumes on the newly selected page.
                    pendingPage = position;
                }
            };
        }
        // A pendingPage of −1 (nothing saved) or 0 reloads today's data, which ends in
        // showPage(currentPosition). A saved page 0 is therefore treated the same as having no
        // saved page.
        if(targetPage == -1 || targetPage == 0){
            loadCalendarData();
        }else{
            showPage(targetPage);
        }

        loadAds();
    }

    /**
     * Splits the resolved action bar height into tenths: the title gets three and the subtitle
     * two. For example, 168 px gives a unit of 16, so the title is 48 px and the subtitle 32 px.
     * If the theme lacks the attribute, the sizes stay unchanged.
     */
    private void applyTitleSizes() {
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            int toolbarSubUnit = actionBarHeight / 10;
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbarSubUnit * 3);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, toolbarSubUnit * 2);
        }
    }

    /**
     * Schedules the weekly sync only when the remote flag is on and the remote "sync_num" differs,
     * ignoring case, from the stored LAST_SYNC_INFO (default "NONE"). This method does not write
     * LAST_SYNC_INFO itself.
     */
    private void scheduleSync() {

        FirebaseHelper instance = FirebaseHelper.INSTANCE;
        if (!instance.getBoolean(getString(ResourceIds.syncEnabledKey))) return;

        String syncNo = instance.getString("sync_num");
        String lastSyncInfo = SettingsPrefs.instance.getStringPref(getApplicationContext(), "com.talmelio.LAST_SYNC_INFO", "NONE");

        if (lastSyncInfo.equalsIgnoreCase(syncNo)) {
            return;
        }

        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // A 7-day periodic job that runs only with a connected network. KEEP under the unique name
        // leaves an existing schedule untouched instead of restarting its period.
        PeriodicWorkRequest work = new PeriodicWorkRequest.Builder(SyncWorker.class
                , 7L, TimeUnit.DAYS)
                .setConstraints(constraints)
                .build();
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniquePeriodicWork("SYNC_WORK", ExistingPeriodicWorkPolicy.KEEP, work);

    }

    /**
     * Flips the stored mode and drops the adapter. The next showPage then builds a new adapter
     * whose item IDs fall in the other mode's range, so the FragmentManager cannot hand back
     * fragments from the previous mode.
     */
    private void toggleRegionalCalendar() {
        pagerAdapter = null;
        SettingsPrefs prefs = SettingsPrefs.instance;
        final boolean pref = prefs.getBooleanPref(this, getString(ResourceIds.regionalToggleKey));
        prefs.saveBoolean(this, getString(ResourceIds.regionalToggleKey), !pref);
    }

    private void loadAds() {

        // Premium and trial users get no banner.
        if (isPremiumOrTrial()) return;

        FirebaseHelper instance = FirebaseHelper.INSTANCE;
        // The ad unit value comes from remote config as a long and is narrowed to int.
        int adUnitId = (int) instance.getLong(getString(ResourceIds.adIdKey));

        // The "CALIND" calendar type uses AdLoader and every other type uses BannerAdLoader. Both
        // receive the same ad container and bottom bar.
        if ("CALIND".equalsIgnoreCase(getString(ResourceIds.calendarType))) {
            AdLoader.getInstance().showBanner(this,
                    findViewById(ViewIds.adContainer),
                    findViewById(ViewIds.bottomBar),
                    adUnitId);
        } else {

            BannerAdLoader.Companion.getInstance()
                    .showBanner(this,
                            findViewById(ViewIds.adContainer),
                            findViewById(ViewIds.bottomBar),
                            adUnitId);

        }
    }

    /**
     * Defers pager setup until the pager has a real height. Each call registers one new one-shot
     * wait, and both onStart and onConfigurationChanged call it.
     */
    private void observeLayoutHeight() {
        final ViewTreeObserver observer = calendarPager.getViewTreeObserver();

        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first so that later layout passes do not rerun
                    // setupPager.
                    calendarPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // Divides the pager into six week rows and saves one less than the row height.
                    // For example, 1200 px gives 200, so 199 is stored under heightKey.
                    int rawHeight = (int) (calendarPager.getHeight() / 6f);
                    int unitHeight = rawHeight - 1;
                    SettingsPrefs.instance.saveInt(CalendarActivity.this, getString(ResourceIds.heightKey), unitHeight);
                    setupPager(pendingPage);
                }
            });
        } else {
            // Fallback when the tree observer is no longer alive: the pager reports the height
            // itself, and the reported value minus 1 is saved without dividing by six.
            calendarPager.setHeightObserver(new CalendarPager.HeightObserver() {
                @Override
                public void onHeightMeasured(float height) {
                    SettingsPrefs.instance.saveInt(CalendarActivity.this, getString(ResourceIds.heightKey), ((int) height - 1));
                    setupPager(pendingPage);
                }
            });
        }

    }

    /**
     * Displays navigation picker dialog to quickly jump
     * to a specific month/year.
     */
    private void showNavigationDialog() {
        // The dialog and its view are built once and reused. Only refreshPickers runs again on
        // each show.
        if (navigationDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            if (navigationView == null) {
                createNavigationView();
            }
            navigationView.refreshPickers();
            builder.setView(navigationView);
            builder.setCancelable(true);
            navigationDialog = builder.create();

            navigationView.findViewById(ViewIds.navCloseButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigationDialog.dismiss();
                }
            });

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    NumberPicker monthPicker = navigationView.getMonthPicker();
                    NumberPicker yearPicker = navigationView.getYearPicker();

                    int monthIdx = monthPicker.getValue();
                    int yearIdx = yearPicker.getValue();

                    // In regional English mode the pickers hold a Gregorian month and year index.
                    // They are converted back to the regional year index (regionalYear − baseYear
                    // + 1) and to a month through SHIFT_BY_8 before the page is computed.
                    if (navigationView.isRegionalEnglishNav()) {

                        int englishYear = DateConverter.INSTANCE.toGregorianYear(baseYear, 0);
                        int regionalYear = DateConverter.INSTANCE.toRegionalYear(englishYear + yearIdx, monthIdx);
                        yearIdx = regionalYear - baseYear + 1;
                        monthIdx = CalendarUtils.SHIFT_BY_8[monthIdx];
                    }

                    // For example, month 4 in year index 3 gives page 4 + 36 = 40.
                    final int position = monthIdx + 12 * yearIdx;
                    showPage(position);
                    navigationDialog.dismiss();
                }
            };

            navigationView.findViewById(ViewIds.navGoButton).setOnClickListener(listener);
        }
        navigationView.refreshPickers();
        navigationDialog.show();
    }

    /**
     * Recomputes the page layout from the database and today's data. The CALBD type puts page 0
     * fifty regional years before the reference date's year, so that year starts at page 600.
     * Other types take the base year from appConfig, using the first key in calMeta.
     */
    private void updateCalendarInfo(WidgetData data) {
        calMeta = loadCalMeta(database);
        String calType = getString(ResourceIds.calendarType);

        if ("CALBD".equalsIgnoreCase(calType)) {
            baseYear = CalendarConverter.getInstance().getRegionalYear(CalendarClock.parse(getString(ResourceIds.referenceDateKey))) - 50;
        } else {
            boolean feature = isFeatureEnabled();
            baseYear = feature ? appConfig.regionalBaseYear(calMeta.getFirstKey()) : appConfig.gregorianBaseYear(calMeta.getFirstKey());
        }

        pageCount = calMeta.getCount();

        // An existing adapter is told about the change so that a new pageCount reaches the pager.
        if (pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        int currentYear = data.getRegionalYearNumber();
        int currentMonth = data.getRegionalMonthIndex();

        // For example, baseYear 1380, year 1431 and month 2 give (51 × 12) + 2 = 614.
        currentPosition = ((currentYear - baseYear)) * 12 + currentMonth;

        currentDay = data.getRegionalDayNumber();
    }

    /**
     * Asynchronously fetches today's data and then jumps to today's page. It serves both the
     * initial setup and the Today action.
     */
    private void loadCalendarData() {
        WidgetDataHelper.INSTANCE.buildDefaultPackage(this, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData data) {
                calendarPager.invalidate();
                updateCalendarInfo(data);
                showPage(currentPosition);
            }
        });
    }

    /**
     * menu stays null until onCreateOptionsMenu runs, so the toggle icon is only refreshed once
     * the menu exists.
     */
    private void showPage(final int position) {

        Menu menu = this.menu;

        if (menu != null) {
            updateThemeIcon(menu.findItem(ViewIds.actionToggleCalendar));
        }

        SettingsPrefs prefs = SettingsPrefs.instance;
        boolean showFilters = prefs.getBooleanPref(this, getString(ResourceIds.regionalToggleKey));

        if (showFilters) {
            singleBar.setVisibility(View.GONE);
            dualBar.setBackgroundColor(darkTheme ? ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_SUB_ACTION_BAR) : Color.WHITE);
            dualBar.setVisibility(View.VISIBLE);
            dualBar.bringToFront();
        } else {
            singleBar.setVisibility(View.VISIBLE);
            dualBar.setVisibility(View.GONE);
            singleBar.bringToFront();
        }

        // A new adapter reads the mode preference at construction. After 150 ms the listener is
        // reattached, the pager jumps without animation, and selectPage is called directly rather
        // than waiting for a scroll-state change.
        if (pagerAdapter == null) {
            pagerAdapter = new MonthPagerAdapter(getSupportFragmentManager(),
                    prefs.getBooleanPref(this, getString(ResourceIds.regionalToggleKey)));
            calendarPager.setAdapter(pagerAdapter);
            calendarPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    calendarPager.removeOnPageChangeListener(pageListener);
                    calendarPager.addOnPageChangeListener(pageListener);
                    calendarPager.setCurrentItem(position, false);
                    selectPage(position);
                }
            }, 150);
        } else {
            // With an existing adapter the pager scrolls smoothly. The filter is reset to ALL only
            // when the dual bar is in use and the filter bar is already showing.
            calendarPager.setCurrentItem(position);
            pagerAdapter.notifyDataSetChanged();

            if (showFilters && filterView.getVisibility() == View.VISIBLE) {
                filterView.selectFilter(DayCategory.ALL);
            }
        }

    }

    /**
     * Restarts through StarterActivity and finishes this instance, so the screen comes back up
     * from a fresh start rather than this activity staying open beneath it.
     */
    private void restartApp() {
        Intent i = new Intent(getApplicationContext(), StarterActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);
        finish();
    }

    @Override
    public void onThemeSelected(int index) {

        SettingsPrefs sp = SettingsPrefs.instance;

        // The theme index is stored under a fixed key, and the restart then rebuilds the screen.
        sp.saveThemeName(this, "com.talmelio.cal.theme.current.03", index);

        restartApp();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Dropping the adapter makes the next showPage rebuild the pages at the new size.
        pagerAdapter = null;

        int activePage = calendarPager.getCurrentItem();

        // A current item of 0 is taken to mean the pager has no real page yet, so the previous
        // pendingPage is kept. For example, an item of 614 becomes the page to restore.
        pendingPage = (activePage == 0) ? pendingPage : activePage;

        observeLayoutHeight();
    }

    @Override
    protected void onDataRefreshed() {

    }

    @Override
    protected void onStartupComplete() {

    }

    @Override
    public void onThemeApplied() {

    }

    /**
     * Background jobs are queued on every start; their unique names and KEEP policy prevent
     * duplicates. Pager setup then waits for layout.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scheduleSync();
        markHolidays();
        syncHijriFromCloud();
        observeLayoutHeight();
    }

    /**
     * Writes the red-day masks that the month pages read, from the holidays in the database.
     */
    private void markHolidays() {
        // KEEP leaves an enqueued or running job in place, so repeated onStart calls do not stack
        // copies.
        WorkManager.getInstance(this).enqueueUniqueWork("HOLIDAY_COLOR_WORK", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(HolidayColorWorker.class).build());
    }

    /**
     * Brings the Hijri month table up to the cloud's Hijri update, once a network is there.
     */
    private void syncHijriFromCloud() {
        // The same KEEP rule applies here, and the job waits for a connected network before
        // running.
        WorkManager.getInstance(this).enqueueUniqueWork("HIJRI_CLOUD_WORK", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(HijriCloudWorker.class)
                        .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                        .build());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onRestoreInstanceState under the same "active_page" key.
        pendingPage = calendarPager.getCurrentItem();
        outState.putInt("active_page", pendingPage);
        super.onSaveInstanceState(outState);
    }

    /**
     * The title is the primary month name plus the localized year, baseYear + position / 12. The
     * subtitle depends on the calendar type: CALBD, feature-enabled, or neither.
     */
    private void updateTitles(int position) {

        final String calType = getString(ResourceIds.calendarType);
        boolean bengaliLunar = "CALBD".equalsIgnoreCase(calType);

        int pageIndex = position % 12;

        int regionalMonthRes = isFeatureEnabled() ? ArrayRes.regionalMonthNames : ArrayRes.primaryMonthNames;
        String primaryMonthName = getResources().getStringArray(regionalMonthRes)[pageIndex];

        int primaryYearCode = baseYear + position / 12;
        String primaryYearLabel = NumberLocalizer.toLocalizedDigits(primaryYearCode, this);
        titleView.setText(primaryMonthName + " " + primaryYearLabel);

        String secondaryMonthName = getResources().getStringArray(ArrayRes.secondaryMonthNames)[pageIndex];

        if (bengaliLunar) {
            int month = position;
            // This call receives the full page position, not the month index within the year.
            String ddSuffix = CalendarConverter.getInstance().formatMonthLabel(baseYear, month);
            subtitleView.setText(secondaryMonthName + " " + ddSuffix);
        } else if (isFeatureEnabled()) {

            int year = DateConverter.INSTANCE.toGregorianYear(primaryYearCode, pageIndex);

            // Month index 8 spans two Gregorian years. If (year + 1) % 100 is 10 or more, only
            // those two digits are appended: 2024 gives "2024-25". Otherwise the full next year is
            // used: 2008 gives "2008-2009" and 2099 gives "2099-2100".
            if (pageIndex == 8) {
                subtitleView.setText(secondaryMonthName + " " + year + "-" + ((year + 1) % 100 >= 10 ? (year + 1) % 100 : year + 1));
            } else {
                subtitleView.setText(secondaryMonthName + " " + year);
            }

        } else {
            subtitleView.setText(secondaryMonthName);
        }
    }

    /**
     * Every check is a separate if, so exactly one branch matches a given view id. Plain and Alt
     * ids come from the standard and compact button bars. Bottom-sheet items dismiss the sheet
     * first and act 300 ms later, after the sheet has closed.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == ViewIds.settingsButton || v.getId() == ViewIds.settingsButtonAlt)
            startActivity(new Intent(this, SettingsActivity.class));

        if (v.getId() == ViewIds.sheetSettings) {
            themeSheet.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CalendarActivity.this, SettingsActivity.class);
                    startActivity(intent);
                }
            }, 300);
        }

        if (v.getId() == ViewIds.sheetHelp) {
            themeSheet.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(CalendarActivity.this, HelpActivity.class);
                    startActivity(intent);
                }
            }, 300);
        }

        if (v.getId() == ViewIds.utilityButton || v.getId() == ViewIds.utilityButtonAlt)
            startActivity(new Intent(this, UtilityActivity.class));

        if (v.getId() == ViewIds.menuButton || v.getId() == ViewIds.menuButtonAlt)
            themeSheet.show(getSupportFragmentManager(), themeSheet.getTag());

        // The share message is the store URL wrapped between the prefix and suffix strings.
        if (v.getId() == ViewIds.shareButton || v.getId() == ViewIds.shareButtonAlt) {
            DialogManager.getInstance().prepareShare(this);
            final String shareUrl = FirebaseHelper.INSTANCE
                    .getStoreUrl(getApplicationContext());

            DensityUtils.getInstance().showMessage(this
                    , getString(ResourceIds.shareDialogTitle)
                    , getString(ResourceIds.shareMessagePrefix) + shareUrl + getString(ResourceIds.shareMessageSuffix)
                    , getString(ResourceIds.dialogOkLabel));

        }

        if (v.getId() == ViewIds.sheetTheme) {
            themeSheet.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showThemeDialog();
                }
            }, 300);
        }

        if (v.getId() == ViewIds.sheetShare) {
            themeSheet.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    DialogManager.getInstance().prepareShare(CalendarActivity.this);

                    final String shareUrl = FirebaseHelper.INSTANCE
                            .getStoreUrl(getApplicationContext());

                    DensityUtils.getInstance().showMessage(CalendarActivity.this
                            , getString(ResourceIds.shareDialogTitle)
                            , getString(ResourceIds.shareMessagePrefix) + shareUrl + getString(ResourceIds.shareMessageSuffix)
                            , getString(ResourceIds.dialogOkLabel));

                }
            }, 300);
        }

        if (v.getId() == ViewIds.sheetAbout) {
            themeSheet.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DensityUtils.getInstance().showAlert(CalendarActivity.this
                            , getString(ResourceIds.shareDialogTitle)
                            , getString(ResourceIds.dialogOkLabel));
                }
            }, 300);
        }

        if (v.getId() == ViewIds.sheetRate) {
            themeSheet.dismiss();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.getInstance().showRateDialog(CalendarActivity.this);
                    DensityUtils.getInstance().openStore(CalendarActivity.this);
                }
            }, 300);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the configured enter and exit animations for this activity's opening.
        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim);

        // The theme must be set before setContentView so the inflated views use it.
        setTheme(getThemeColor());
        setContentView(LayoutIds.calendarLayout);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        titleView = toolbar.findViewById(ViewIds.toolbarTitle);
        subtitleView = toolbar.findViewById(ViewIds.toolbarSubtitle);
        // The title text goes to the toolbar's own two TextViews, so the built-in title is
        // blanked.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        // The compact bar appears only for purchased users with compact view on; otherwise the
        // standard bottom bar and up button are used. Dark and light layouts hide different bars.
        if (isPurchased() && SettingsPrefs.instance.isCompactView(this)) {
            if (darkTheme) {
                findViewById(ViewIds.bottomBarDark).setVisibility(View.GONE);
                findViewById(ViewIds.compactBar).setVisibility(View.GONE);
                findViewById(ViewIds.compactBarDark).setVisibility(View.VISIBLE);
            } else {
                findViewById(ViewIds.bottomBar).setVisibility(View.GONE);
                findViewById(ViewIds.bottomBarDark).setVisibility(View.GONE);
                findViewById(ViewIds.compactBar).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(darkTheme ? ViewIds.bottomBarDark : ViewIds.bottomBar).setVisibility(View.VISIBLE);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        themeSheet.setClickListener(this);
        dualBar = findViewById(ViewIds.dualWeekBar);
        filterView = findViewById(ViewIds.monthFilter);
        calendarPager = findViewById(ViewIds.calendarPager);

        singleBar = findViewById(ViewIds.singleWeekBar);

        if (darkTheme) {
            findViewById(ViewIds.subActionBar).setBackgroundColor(ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_SUB_ACTION_BAR));
            toolbar.setBackgroundColor(ThemeColors.getStyleColor(ThemeColors.ColorStyle.DARK_ACTION_BAR));
        }

        // Both the standard and the Alt buttons are wired, because either bar may be the visible
        // one.
        findViewById(ViewIds.settingsButton).setOnClickListener(this);
        findViewById(ViewIds.menuButton).setOnClickListener(this);
        findViewById(ViewIds.shareButton).setOnClickListener(this);
        findViewById(ViewIds.utilityButton).setOnClickListener(this);
        findViewById(ViewIds.settingsButtonAlt).setOnClickListener(this);
        findViewById(ViewIds.menuButtonAlt).setOnClickListener(this);
        findViewById(ViewIds.shareButtonAlt).setOnClickListener(this);
        findViewById(ViewIds.utilityButtonAlt).setOnClickListener(this);

        Application application = (Application) getApplication();
        database = application.getDatabase();

        // Runs asynchronously. It fills baseYear, pageCount, currentPosition and languageTag,
        // which the pages and titles need.
        WidgetDataHelper.INSTANCE.buildDefaultPackage(this, new WidgetDataListener() {
            @Override
            public void onDataLoaded(WidgetData data) {
                updateCalendarInfo(data);
                String[] tags = getResources().getStringArray(ArrayRes.languageTags);
                // The stored selected index must fall within the languageTags array.
                languageTag = tags[SettingsPrefs.instance.getSelectedIndex(CalendarActivity.this)];
                ThemeConfig.ThemeConfigBuilder themeConfigBuilder = null;
                if (isFeatureEnabled()) {
                    boolean showHijri = "CALBD".equalsIgnoreCase(getString(ResourceIds.calendarType)) && SettingsPrefs.instance.getBooleanPref(CalendarActivity.this, getString(ResourceIds.bengaliFlagKey));
                    themeConfigBuilder = new ThemeConfig.ThemeConfigBuilder()
                            .setShowBorder(false)
                            .setPrimaryFontName(languageTag)
                            .setShowSecondary(true)
                            .setShowBadge(SettingsPrefs.instance.isHintShown(CalendarActivity.this))
                            .setSecondaryFontName("DEFAULT")
                            .setShowHijri(showHijri)
                            .setShowLunar("CALBD".equalsIgnoreCase(getString(ResourceIds.calendarType)));
                } else {
                    themeConfigBuilder = new ThemeConfig.ThemeConfigBuilder()
                            .setShowBorder(false)
                            .setPrimaryFontName(languageTag)
                            .setShowSecondary(false)
                            .setShowBorder(true)
                            .setSecondaryFontName("fonts/odia.ttf")
                            .setShowHijri(false)
                            .setShowBadge(SettingsPrefs.instance.isHintShown(CalendarActivity.this))
                            .setShowLunar(false);
                }

                // Numeric days are used for every language tag except "DEFAULT", compared ignoring
                // case.
                themeConfigBuilder.setUseNumericDay(!"DEFAULT".equalsIgnoreCase(languageTag));


            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is kept so showPage can update the toggle icon later.
        getMenuInflater().inflate(AppMenus.mainMenu, menu);
        this.menu = menu;
        updateThemeIcon(menu.findItem(ViewIds.actionToggleCalendar));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Fragments are looked up in the FragmentManager by getItemId, and getItem is called only when
     * none exists for that ID. pageViews tracks the live pages by position so selectPage can reach
     * them. The mode is fixed at construction, so a mode change needs a new adapter.
     */
    private class MonthPagerAdapter extends FragmentPagerAdapter {

        private final boolean regionalEnglish;

        /**
         * Entries are added in instantiateItem and removed in destroyItem, so only pages currently
         * held by the pager are present.
         */
        private SparseArray<CalendarCallbacks> pageViews = new SparseArray<>();

        public MonthPagerAdapter(FragmentManager fragmentManager, boolean regionalEnglish) {
            super(fragmentManager);
            this.regionalEnglish = regionalEnglish;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pageViews.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            // Reads the activity's field directly, so updateCalendarInfo has to call
            // notifyDataSetChanged after changing it.
            return pageCount;
        }

        /**
         * Offsetting by pageCount keeps the two ID ranges disjoint. With 1200 pages, one mode uses
         * 0..1199 and the other 1200..2399.
         */
        @Override
        public long getItemId(int position) {
            // Grid and list pages of a month are different fragments, so the two modes keep apart.
            return regionalEnglish ? pageCount + position : position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each fragment from getItem must implement CalendarCallbacks, otherwise this cast
            // fails.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            pageViews.put(position, (CalendarCallbacks) fragment);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Decodes the page. For example, 614 gives year baseYear + 51 and month index 2.
            int year = baseYear + position / 12;
            int monthIndex = position % 12;
            // The space name is passed only when ads are enabled; otherwise it is an empty string.
            String spaceName = isAdEnabled() ? SettingsPrefs.instance.getCurrentPanjiSpaceName(CalendarActivity.this)
                    : "";

            boolean featureEnabled;
            boolean regional;
            // Only the regional flag differs between the two modes; the feature flag is read the
            // same way in both.
            if (regionalEnglish) {
                featureEnabled = isFeatureEnabled();
                regional = false;
            } else {
                featureEnabled = isFeatureEnabled();
                regional = true;
            }

            CalendarFragment fragment = CalendarFragment.newInstance(featureEnabled, regional, position, year, monthIndex,
                    spaceName, languageTag);
            fragment.setListener(CalendarActivity.this);

            return fragment;
        }

        public CalendarCallbacks getPageView(int position) {
            return pageViews.get(position);
        }
    }

    /**
     * Ignores a missing item. The icon follows the same preference the toggle flips.
     */
    private void updateThemeIcon(MenuItem item) {
        if (item == null) return;
        SettingsPrefs prefs = SettingsPrefs.instance;
        boolean dark = prefs.getBooleanPref(this, getString(ResourceIds.regionalToggleKey));
        item.setIcon(dark ? DrawableIds.themeDarkIcon : DrawableIds.themeLightIcon);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.actionToday) {
            loadCalendarData();
            return true;
        } else if (item.getItemId() == ViewIds.actionToggleCalendar) {
            // The preference is flipped before showPage so the rebuilt adapter picks up the new
            // mode, and the pager stays on its current item.
            toggleRegionalCalendar();
            showPage(calendarPager.getCurrentItem());
            return true;
        } else if (item.getItemId() == ViewIds.actionGoToDate) {
            showNavigationDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // onRestoreInstanceState runs after onStart, so the saved page is in place before the
            // layout listener from onStart calls setupPager.
            pendingPage = savedInstanceState.getInt("active_page");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update check runs 2 seconds after each resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkForUpdate();
            }
        }, 2000l);

    }

    /**
     * sLegacyFlag is static, so after one dismissible prompt no further prompt appears for the
     * life of the process.
     */
    private void checkForUpdate() {
        if (sLegacyFlag) return;

        SettingsPrefs prefs = SettingsPrefs.instance;
        int latestVersionCode = prefs.getIntPref(this, getString(ResourceIds.latestVersionKey));
        boolean skipCurrentVersion = prefs.getBooleanPref(CalendarActivity.this, getString(ResourceIds.skipUpdateKey));
        String message = prefs.getStringPrefOrEmpty(CalendarActivity.this, getString(ResourceIds.updateMessageKey));

        if(TextUtils.isEmpty(message)){
            message = getString(ResourceIds.defaultUpdateMessage);
        }

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;

            // A stored value of −404 never triggers the dialog; any other value above the
            // installed version code does.
            if (latestVersionCode != -404 && latestVersionCode > versionCode) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message);
                builder.setPositiveButton(getString(ResourceIds.updateButtonLabel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        DensityUtils.getInstance().openStore(CalendarActivity.this);
                    }
                });
                // The dialog cannot be dismissed by back or outside taps. When skipCurrentVersion
                // is set it has no Later button, leaving only Update.
                builder.setCancelable(false);

                // Only the dismissible variant sets the static flag. The non-dismissible one can
                // reappear on the next resume.
                if (!skipCurrentVersion) {
                    builder.setNegativeButton(getString(ResourceIds.laterButtonLabel), null);
                    BaseCalActivity.sLegacyFlag = true;
                }
                builder.create().show();
            }
        } catch (Exception e) {
        }

    }


}
