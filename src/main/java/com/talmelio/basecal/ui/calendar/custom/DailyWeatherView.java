/*
 * Shows the current weather in a card: an icon, the temperature drawn as a bitmap, a description,
 * the humidity, and either a city picker or the city name. bindWeather must run first because it
 * looks up the child views and attaches their listeners; updateWeather then only refreshes the
 * values and hides the loading overlay. The mode given to bindWeather decides how the city is
 * shown. Mode 1 fills and shows a spinner of cities from resources, and mode 0 shows the name from
 * the weather data along with a change-city button. User actions go out through CityListener and
 * ComponentListener, and spinner touches and selections are both blocked while the device is
 * offline.
 */
package com.talmelio.basecal.ui.calendar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import com.talmelio.calendarcommonhelper.model.WeatherData;

import d8.NetworkUtil;

import java.util.Locale;

import l7.ArrayRes;
import l7.IdRes;
import l7.StringRes;

import o7.CityListener;
import o7.ComponentListener;

import p9.FontManager;

import t7.BitmapTextRenderer;
import t7.ThemeManager;
import t7.HumidityFormatter;

import f9.SettingsStore;

public class DailyWeatherView extends FrameLayout implements AdapterView.OnItemSelectedListener{

    private AppCompatImageView iconView;
    private AppCompatImageView tempView;
    private TextView descriptionView;
    private TextView cityView;

    private TextView humidityView;
    private TextView titleView;
    private AppCompatSpinner citySpinner;
    private AppCompatTextView cityButton;
    private View overlayView;

    private ComponentListener componentListener;
    private CityListener cityListener;
    /**
     * Set once the spinner has an adapter, so repeated bindWeather calls in mode 1 don't rebuild
     * it.
     */
    private boolean spinnerFilled;
    // 1 shows the city spinner, 0 shows the current location's city name
    private int mode = 1;

    public DailyWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void populateCitySpinner() {
        // city_arrays holds resource ids of string arrays; the first string of each one becomes
        // that city's display name, kept in array order.
        TypedArray array =  getResources().obtainTypedArray(ArrayRes.city_arrays);
        String cities[] = new String[array.length()];
        for (int i = 0; i < array.length(); i++){
            int id = array.getResourceId(i, -1);
            String[] cityArray = getResources().getStringArray(id);
            String cityName = cityArray[0];
            cities[i] = cityName;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_dropdown_item, cities);
        citySpinner.setAdapter(adapter);
        spinnerFilled = true;
    }

    private void bindViews() {
        ThemeManager.getInstance().isDarkTheme(getContext(), "com.talmelio.cal.theme.current.03");
        iconView = findViewById(IdRes.weather_icon);
        tempView = findViewById(IdRes.temperature_image);
        titleView = findViewById(IdRes.weather_title);
        descriptionView = findViewById(IdRes.weather_description);
        cityView = findViewById(IdRes.city_name);
        humidityView = findViewById(IdRes.humidity_text);
        citySpinner = findViewById(IdRes.city_spinner);
        cityButton = findViewById(IdRes.change_city_button);
        citySpinner.setOnItemSelectedListener(this);
        // While offline the touch is consumed so the spinner never opens, and the listener, if
        // set, gets the no-internet message; when online, returning false lets the spinner handle
        // the touch.
        citySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(!NetworkUtil.isConnected(getContext())) {
                    if(cityListener != null) {
                        cityListener.showMessage(getContext().getString(StringRes.no_internet_message));
                    }
                    return true;
                }
                return false;
            }
        });

        overlayView = findViewById(IdRes.loading_overlay);
        // The overlay swallows every touch so the views beneath it can't be used while it shows;
        // updateWeather hides it.
        overlayView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        cityButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(componentListener != null)
                    componentListener.onCityClick();
            }
        });

        findViewById(IdRes.weather_action)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(componentListener != null)
                            componentListener.onActionClick();
                    }
                });
    }

    private void sizeIcons() {
        // Width is the screen width minus 4dp. For example, 1080 px at density 2.75 gives 1080 -
        // 11 = 1069, and both images get half of that, 534 px, as their height.
        int width = getResources().getDisplayMetrics().widthPixels - ((int)(getResources().getDisplayMetrics().density * 4.0f));
        int height = width/2;
        ViewGroup.LayoutParams parms = iconView.getLayoutParams();
        parms.height = height;
        parms = tempView.getLayoutParams();
        parms.height = height;
    }

    private void setTemparature(float temparature) {
        int width = getResources().getDisplayMetrics().widthPixels - ((int)(getResources().getDisplayMetrics().density * 4.0f));
        String restCode = getContext().getString(StringRes.weather_font);
        Typeface weatherTypeface = FontManager.getInstance().getFontTypeface(getContext(), restCode);
        // Locale.ENGLISH keeps a dot as the decimal separator; for example, 21.46 becomes "21.5"
        // followed by the unit string.
        String tempString = String.format(Locale.ENGLISH,"%.1f", temparature) + getContext().getString(StringRes.temperature_unit);
        // Half the usable width is passed as both size arguments to the renderer, matching the
        // image height set in sizeIcons.
        int textSize = width/2;
        Bitmap bitmap = BitmapTextRenderer.render(tempString, textSize, textSize, Color.BLACK, false, weatherTypeface);
        tempView.setImageBitmap(bitmap);
    }

    public void bindCurrent(WeatherData daily) {
        // The stored city index is passed along but goes unused, because mode 0 shows a city name
        // instead of the spinner.
        int savedCityIndex = SettingsStore.INSTANCE.getInt(getContext(), "CURR_CITY_SUNRISE_INDEX",0);
        bindWeather(daily, 0, savedCityIndex);
    }

    public void bindWeather(WeatherData daily, int mode, int position) {
        this.mode = mode;
        // Views are looked up and listeners attached on every call, which is why this method must
        // run before updateWeather.
        bindViews();
        sizeIcons();
        // The icon drawable is found by name, "w" plus the icon code; getIdentifier returns 0 when
        // no such drawable exists.
        int id = getContext().getResources().getIdentifier("w"+daily.getIcon() , "drawable", getContext().getPackageName());
        iconView.setImageResource(id);
        iconView.setVisibility(VISIBLE);
        setTemparature(daily.getTemp());
        tempView.setVisibility(VISIBLE);

        titleView.setText(StringRes.current_weather_title);
        descriptionView.setText(daily.getDescriptionLocal());
        if(mode == 1) {
            if(!spinnerFilled)
                populateCitySpinner();
            // In mode 1 the spinner is set to the given position, and the city name view is left
            // untouched.
            citySpinner.setSelection(position);
            citySpinner.setVisibility(VISIBLE);
        } else {
            cityButton.setVisibility(VISIBLE);
            // The localized city name takes precedence; the plain name is used when the localized
            // one is empty or null.
            if(TextUtils.isEmpty(daily.getCityNmLocal())) {
                cityView.setText(daily.getCityName());
            } else {
                cityView.setText(daily.getCityNmLocal());
            }
            cityView.setVisibility(VISIBLE);
        }
        // Humidity is truncated to an int before formatting; for example, 67.8 becomes 67.
        String humidityValue = HumidityFormatter.format((int)daily.getHumidity(),getContext()) + " " + getContext().getString(StringRes.humidity_label);
        humidityView.setText(humidityValue);
    }

    public void updateWeather(WeatherData daily) {
        int id = getContext().getResources().getIdentifier("w"+daily.getIcon() , "drawable", getContext().getPackageName());
        iconView.setImageResource(id);
        descriptionView.setText(daily.getDescriptionLocal());
        setTemparature(daily.getTemp());
        // Only mode 0 refreshes the city name; in mode 1 the spinner keeps its selection.
        if(mode == 0) {
            cityButton.setVisibility(VISIBLE);
            if(TextUtils.isEmpty(daily.getCityNmLocal())) {
                cityView.setText(daily.getCityName());
            } else {
                cityView.setText(daily.getCityNmLocal());
            }
            cityView.setVisibility(VISIBLE);
        }

        String humidityValue = HumidityFormatter.format((int)daily.getHumidity(),getContext()) + " " + getContext().getString(StringRes.humidity_label);
        humidityView.setText(humidityValue);
        // Hiding the overlay re-enables touches on the card once the new data is shown.
        overlayView.setVisibility(GONE);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Offline selections show a toast and are not forwarded, so the listener hears only about
        // selections made while online.
        if(!NetworkUtil.isConnected(getContext())) {
            Toast.makeText(getContext(),getContext().getString(StringRes.no_internet_toast),Toast.LENGTH_LONG).show();
            return;
        }
        if(this.cityListener != null) {
            this.cityListener.onCitySelected(position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void setCityListener(CityListener cityListener) {
        this.cityListener = cityListener;
    }

    public void setComponentListener(ComponentListener listener) {
        this.componentListener = listener;
    }
}
