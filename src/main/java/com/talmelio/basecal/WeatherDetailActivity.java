/*
 * Shows a multi-day weather forecast list for a latitude and longitude passed in the launching
 * intent. onCreate builds the toolbar, applies the dark palette when needed and wires the retry
 * button. onStart then calls loadForecast, so the forecast is fetched again on every start.
 * loadForecast reads the coordinates and the city flag from the intent extras, sets the toolbar
 * title and asks WeatherRepository for the forecast through an asynchronous callback. On success
 * the items are tagged by day in markDayStarts and handed to a new ForecastAdapter; on failure the
 * list is hidden and the retry button shown.
 */
package com.talmelio.basecal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmelio.calendarcommonhelper.model.ForecastItem;
import com.talmelio.calendarcommonhelper.model.ForecastWrapper;
import com.talmelio.v2.basecal.activity.BaseCalendarActivity;

import java.util.Calendar;
import java.util.List;

import l7.AnimRes;
import l7.IdRes;
import l7.LayoutRes;
import l7.StringRes;

import n8.AnalyticsTracker;

import n9.WeatherRepository;

import o9.ForecastCallback;

import q7.ForecastAdapter;

import t7.ThemeManager;

import z7.CalendarFactory;

/**
 * Activity to display the weather forecast details
 */
public class WeatherDetailActivity extends BaseCalendarActivity {

    /**
     * Created once in onCreate and reused by every load; each successful load gives it a new
     * adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced on each successful load with an adapter built from the newly fetched data.
     */
    private RecyclerView.Adapter forecastAdapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shown only after a failed fetch and hidden when a load starts or succeeds; clicking it runs
     * loadForecast again.
     */
    private AppCompatButton retryButton;
    private ProgressBar progressBar;

    /**
     * The base-class hooks below are left empty: views are set up in onCreate and data is fetched
     * from onStart.
     */
    @Override
    protected void setupViews() {
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    public void onLoadData() {
    }

    @Override
    public void onTitleChanged(int day) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(getThemeRes());
        setContentView(LayoutRes.activity_weather_detail);

        final Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(StringRes.weather_forecast_title));
        overridePendingTransition(AnimRes.open_enter, AnimRes.open_exit);
        // In dark mode the toolbar and root layout take their colors from ThemeManager; otherwise
        // the layout's own colors stay.
        if(isDarkTheme) {
            toolbar.setBackgroundColor(ThemeManager.getColor(ThemeManager.ColorType.DARK_ACTION_BAR));
            findViewById(IdRes.root_layout).setBackgroundColor(ThemeManager.getColor(ThemeManager.ColorType.LIST_DARK_ITEM));
        }
        recyclerView = findViewById(IdRes.forecast_list);
        // Tells RecyclerView that adapter changes don't alter the list's own size, so it can skip
        // a full relayout when items change.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        // use a linear layout manager
        recyclerView.setLayoutManager(layoutManager);
        retryButton = findViewById(IdRes.retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadForecast();
            }
        });
        progressBar = findViewById(IdRes.progress_bar);

        // Logs one analytics event per creation, with an empty parameter bundle.
        AnalyticsTracker.INSTANCE.logEvent(this, "WEATHER_DETAILS_SEEN", new Bundle());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching here rather than in onCreate refreshes the forecast each time the activity
        // returns to the foreground.
        loadForecast();
    }


    private void loadForecast() {
        // Resets the screen to its loading state: retry hidden and progress shown, while the list
        // keeps its current visibility until the callback runs.
        retryButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        if(intent == null)
            finish();
        // 10000.0F is the default getFloatExtra returns when the extra is absent, so it marks a
        // missing coordinate.
        float lat = intent.getFloatExtra("com.talmelio.basecal.WEATER_LAT", 10000.0F);
        float lon = intent.getFloatExtra("com.talmelio.basecal.WEATER_LON", 10000.0F);
        if(lat == 10000.0F || lon == 10000.0F)
            finish();
        // The flag defaults to false, which selects the current-location title and the device time
        // zone for day grouping.
        boolean cities = intent.getBooleanExtra("com.talmelio.basecal.WEATER_CITY_BASED",false);
        if(cities) {
            String cityName = intent.getStringExtra("com.talmelio.basecal.WEATER_CITY");
            // An empty or missing city name leaves the toolbar title unchanged.
            if(!TextUtils.isEmpty(cityName))
                getSupportActionBar().setTitle(getString(StringRes.weather_forecast_title) + " (" + cityName + ")");
        } else {
            getSupportActionBar().setTitle(getString(StringRes.weather_forecast_title) + " (" + getString(StringRes.current_location) + ")");
        }
        // The API key and language come from string resources; the results arrive later through
        // the callback, which updates the views.
        WeatherRepository.getInstance().fetchForecast(this,lat, lon, getString(StringRes.weather_api_key), getString(StringRes.weather_api_lang), new ForecastCallback<ForecastWrapper>() {
            @Override
            public void onFailure(Exception ex,  int errorCode) {
                retryButton.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                // Only error code 6 adds the no-internet toast; every other failure just shows the
                // retry button.
                if(errorCode == 6)
                    Toast.makeText(WeatherDetailActivity.this, getString(StringRes.no_internet_message),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ForecastWrapper forecastWrapper) {
                // A null result only hides the progress bar, leaving both the list and the retry
                // button as they were.
                if(forecastWrapper != null) {
                    showForecast(forecastWrapper, cities);
                    retryButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Marks the first forecast item of each day and assigns each item its day id
     * @param forecastWrapper forecast data
     * @param weatherCity whether to use the city's time zone
     */
    private void markDayStarts(ForecastWrapper forecastWrapper, boolean weatherCity) {
        List<ForecastItem> forecastList  = forecastWrapper.getData().getList();
        Calendar calendar = null;
        // todaysDate starts at 0, which no DAY_OF_MONTH value (1 to 31) equals, so the first item
        // always opens day 1.
        int todaysDate = 0;
        int dayId = 0;
        for(int i = 0 ;i < forecastList.size(); i++) {
            ForecastItem item = forecastList.get(i);
            if(weatherCity) {
                // A calendar is built for each item, in the city time zone from resources or the
                // device default, so day boundaries follow the chosen zone.
                calendar = CalendarFactory.getCalendar(getString(StringRes.city_time_zone));
            } else {
                calendar = Calendar.getInstance();
            }
            // Item times are in seconds; multiplying by the long 1000L gives milliseconds in long
            // arithmetic.
            calendar.setTimeInMillis(item.getTime() * 1000L);
            // A new day is any change in day of month from the previous item. For example, items
            // on the 14th, 14th and 15th get day ids 1, 1 and 2, and only the first and third are
            // marked first.
            if(calendar.get(Calendar.DAY_OF_MONTH) != todaysDate) {
                item.setFirstItem(true);
                dayId++;
            }
            item.setDayId(dayId);
            todaysDate = calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    /**
     * Populates the recycler view
     * @param forecastWrapper forecast data
     */
    private void showForecast(ForecastWrapper forecastWrapper, boolean useCityTimeZone){
        // Day flags and ids must be set before the adapter is built from the same wrapper.
        markDayStarts(forecastWrapper, useCityTimeZone);
        // specify an adapter
        forecastAdapter = new ForecastAdapter(forecastWrapper, useCityTimeZone, isDarkTheme);
        recyclerView.setAdapter(forecastAdapter);
    }

}
