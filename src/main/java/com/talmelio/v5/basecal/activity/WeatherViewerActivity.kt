/*
 * Shows current weather plus hourly and daily forecasts for the device location or for a chosen
 * city. onStartupComplete picks the mode and then either asks for location, which leads to
 * loadWeatherData, or calls loadWeatherData directly with the stored base city. loadWeatherData
 * builds an encrypted request from a remote config string and serves a cached response that is
 * less than 30 minutes old; otherwise it sends a Volley request whose callbacks decrypt, parse and
 * cache the body. Results and errors both return through a Listener that posts to the UI thread,
 * where showWeatherData or showWeatherMessage updates the widgets that onCreate looked up.
 * clearWeatherViews resets every widget to loading before each new load.
 */
package com.talmelio.v5.basecal.activity

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.material.snackbar.Snackbar
import com.talmelio.v2.basecal.activity.BaseCalActivity
import com.talmelio.v4.basecal.widgets.PickerLabel
import com.talmelio.v5.basecal.widgets.CurrentWeatherWidget
import com.talmelio.v5.basecal.widgets.WeatherAirPressureWidget
import com.talmelio.v5.basecal.widgets.WeatherHumidityWidget
import com.talmelio.v5.basecal.widgets.WeatherVisibilityWidget
import com.talmelio.v5.basecal.widgets.WeatherWindWidget
import app.resources.ArrayRes
import app.resources.AttrIds
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import app.core.FirebaseHelper
import app.core.LocationCallback
import app.core.LocationHelper
import app.crypto.CacheApi
import app.crypto.CacheFunctionResponse
import app.crypto.CryptoUtils
import app.crypto.FunctionInput
import app.crypto.Listener
import app.crypto.WeatherCacheStore
import app.tornevel.DelayDialog
import app.tornevel.DelayDialogCallback
import app.tornevel.DelayDialogConfigs
import app.network.DeviceIdProvider
import app.settings.SettingsPrefs
import app.weather.TalmelioWeather
import app.weather.WeatherCallParams
import app.weather.model.DaysForecast
import app.weather.model.HourlyForecast
import app.widget2.ForecastItemView
import app.widget2.GraphicWidgetError
import app.widget2.LoadingView
import app.widget2.WeatherForecastView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.google.gson.Gson
import premium.PremiumChecker
import java.net.URLEncoder
import java.util.ArrayList
import org.json.JSONObject

/**
 * Activity for displaying weather information including current conditions and forecasts.
 *
 * This screen retrieves weather data from remote services using location
 * information or predefined cities and renders current conditions along with
 * hourly and daily forecasts.
 */
class WeatherViewerActivity : BaseCalActivity() {

    companion object

    /**
     * Used as the anchor view for every snackbar, so when it is null showSnackbar shows nothing.
     */
    private var toolbar: Toolbar? = null
    private var currentWeatherWidget: CurrentWeatherWidget? = null
    private var humidityWidget: WeatherHumidityWidget? = null
    private var windWidget: WeatherWindWidget? = null
    private var visibilityWidget: WeatherVisibilityWidget? = null
    private var airPressureWidget: WeatherAirPressureWidget? = null

    private var dailyLoader: LoadingView? = null
    private var hourlyLoader: LoadingView? = null
    private var hourlyContainer: LinearLayoutCompat? = null
    private var forecastContainer: LinearLayoutCompat? = null
    private var cityPicker: PickerLabel? = null

    /**
     * Taken from one source created with the activity and passed to every location request,
     * including retries from the snackbar.
     */
    private val cancellationToken = CancellationTokenSource().token

    /**
     * Rebuilds the daily list from scratch: it adds one WeatherForecastView per day and does
     * nothing on a null forecast, so any existing rows stay.
     */
    private fun populateForecast(forecast: DaysForecast?) {
        if (forecast == null) {
            return
        }
        val dayForecasts = forecast.daysWeather
        forecastContainer?.removeAllViews()
        var idx = 0
        for (dayForecast in dayForecasts) {
            val forecastView = WeatherForecastView(this)
            forecastContainer?.addView(forecastView)
            forecastView.forecastData = dayForecast
            // Only rows after the first get a separator, so a three-day forecast draws two
            // separators.
            if (idx > 0) {
                forecastView.separator = true
            }
            forecastView.postInvalidate()
            idx++
        }
    }

    /**
     * Clears the hourly strip before checking for items, so an empty list leaves the strip empty
     * rather than stale.
     */
    private fun populateHourlyWeather(forecast: HourlyForecast?) {
        if (forecast == null) {
            return
        }
        hourlyContainer?.removeAllViews()
        val items = forecast.hourWeather
        if (items.isEmpty()) {
            return
        }
        // The count goes up before the view is added and the loop breaks only once count passes
        // 10, so at most 11 hourly views are added, and every view except the first gets a
        // separator.
        var count = 0
        for (item in items) {
            count++
            val itemView = ForecastItemView(this)
            itemView.listWeatherInfo = item
            hourlyContainer?.addView(itemView)
            if (count > 1) {
                itemView.separator = true
            }
            itemView.postInvalidate()
            if (count > 10) {
                break
            }
        }
        hourlyContainer?.postInvalidate()
    }

    /**
     * Sends the error with the last flag true only to the main widget, and sends the same code and
     * message with the flag false to the five detail widgets and both loaders, so that every view
     * leaves its loading state.
     */
    private fun showWeatherMessage(code: Int, message: String) {
        val errorModel = GraphicWidgetError(code, message, true)
        currentWeatherWidget?.showError(errorModel)

        val hiddenError = GraphicWidgetError(code, message, false)
        humidityWidget?.showError(hiddenError)
        windWidget?.showError(hiddenError)
        visibilityWidget?.showError(hiddenError)
        airPressureWidget?.showError(hiddenError)
        dailyLoader?.showError(hiddenError)
        hourlyLoader?.showError(hiddenError)
    }

    /**
     * Coordinates arrive as doubles and are narrowed to floats because loadWeatherData and
     * WeatherCallParams take floats.
     */
    private fun requestCurrentLocation() {
        LocationHelper.requestCurrentLocation(this, cancellationToken, object : LocationCallback {
            override fun onLocationReceived(lat: Double, lon: Double) {
                loadWeatherData(lat.toFloat(), lon.toFloat())
            }

            // The retry action calls this method again, so each retry registers a new callback
            // with the same cancellation token.
            override fun onLocationUnavailable() {
                showWeatherMessage(
                    3428,
                    getString(ResourceIds.locationUnavailable)
                )
                showSnackbar(
                    getString(ResourceIds.locationUnavailable),
                    getString(ResourceIds.actionRetry)
                ) { _ -> requestCurrentLocation() }
            }

            // A denial shows a short snackbar with no retry action, because asking again needs the
            // permission flow and not only a new location request.
            override fun onPermissionDenied() {
                showWeatherMessage(
                    2354,
                    getString(ResourceIds.locationPermissionUnavailable)
                )
                showSnackbar(getString(ResourceIds.locationPermissionUnavailable))
            }
        })
    }

    /**
     * Does nothing when the weather_params config string is empty, which leaves the widgets in the
     * loading state set by clearWeatherViews. The key, iv, function code and URI all come from
     * that JSON, and any missing field becomes an empty string through optString.
     */
    private fun loadWeatherData(lat: Float, lon: Float) {
        val configJson = FirebaseHelper.getString("weather_params")
        if (configJson.isEmpty()) {
            return
        }
        val config = JSONObject(configJson)
        val params = WeatherCallParams("c", 17, lat, lon)
        val jsonStr = Gson().toJson(params)
        val key = config.optString("aes")
        val func = config.optString("func")
        val iv = config.optString("iv")
        val url = config.optString("uri")
        val encrypted = CryptoUtils.encrypt(jsonStr, key, iv)
        CryptoUtils.decrypt(encrypted ?: "", key, iv)
        // When encryption returns null, no request is made and no error is shown.
        if (encrypted == null) {
            return
        }

        val input = FunctionInput(func, encrypted, url, key, iv)

        // Results can arrive from the IO coroutine on a cache hit or from the Volley callbacks, so
        // both paths are moved onto the UI thread before any view is touched.
        val listener = object : Listener<TalmelioWeather> {
            override fun onResult(result: TalmelioWeather) {
                runOnUiThread { showWeatherData(result) }
            }

            override fun onError(code: Int, exp: Exception) {
                runOnUiThread { handleWeatherError(code, exp) }
            }
        }

        // Cached entries hold the still-encrypted response together with a millisecond timestamp,
        // and they are decrypted again on every read.
        val cacheApi = object : CacheApi {
            override suspend fun loadCached(key: String): CacheFunctionResponse? {
                return WeatherCacheStore.read(this@WeatherViewerActivity, key)
            }

            // Serialization happens on the caller's thread, and only the write moves to an IO
            // coroutine, so this method returns before the entry is saved.
            override fun storeCached(key: String, data: CacheFunctionResponse) {
                val r = Gson().toJson(data)
                CoroutineScope(Dispatchers.IO).launch {
                    WeatherCacheStore.write(this@WeatherViewerActivity, key, r)
                }
            }
        }

        // Runs on the IO dispatcher because loadCached is a suspend function that reads storage.
        // The object returned by DeviceIdProvider.getInstance is used as the Volley queue.
        CoroutineScope(Dispatchers.IO).launch {
            val queue = DeviceIdProvider.getInstance(this@WeatherViewerActivity)
            // Both query values are URL-encoded in UTF-8. The same lat and lon with an unchanged
            // config produce the same URL, and so the same cache key.
            val fullUrl = input.uri + '?' +
                "code=" + URLEncoder.encode(input.funcKey, "utf-8") +
                "&data=" + URLEncoder.encode(input.paramData, "utf-8")

            // The MD5 of the full URL is the cache key, so a change to coordinates, function code
            // or URI misses the cache.
            val cacheKey = CryptoUtils.md5(fullUrl)
            val cachedResponse = cacheApi.loadCached(cacheKey)

            // With no cached entry the timestamp is 0, so the age is huge and the entry counts as
            // expired. For an entry stored 29 min 59 s ago, 1,799,000 ms gives 29 after the
            // integer divisions and is still valid, while one stored 30 min ago gives 30 and is
            // expired.
            val stored = cachedResponse?.meta ?: 0L

            // cached responses stay valid for 30 minutes
            val cacheExpired = (System.currentTimeMillis() - stored) / 1000 / 60 >= 30

            // A cache hit goes through the same steps as WeatherResponseCallback: decrypt, then
            // parse. A null decrypt reports 3233, a parse failure 3235, and a thrown decrypt 3233.
            if (!cacheExpired && cachedResponse?.response != null) {
                try {
                    val result = CryptoUtils.decrypt(
                        cachedResponse.response,
                        input.key,
                        input.iv
                    )
                    if (result != null) {
                        try {
                            val jsonData =
                                Gson().fromJson(result, TalmelioWeather::class.java)
                            listener.onResult(jsonData)
                        } catch (jsonExp: Exception) {
                            listener.onError(3235, jsonExp)
                        }
                    } else {
                        listener.onError(
                            3233,
                            Exception("Empty Response")
                        )
                    }
                } catch (exp: Exception) {
                    listener.onError(3233, exp)
                }
                // Returning here means a valid cache hit never reaches the network.
                return@launch
            }

            // The callback receives the cache key and cacheApi so that a successful network body
            // can be stored under the same key this lookup used.
            val request = StringRequest(Request.Method.GET,
                fullUrl,
                WeatherResponseCallback(cacheKey, input, listener, cacheApi),
                WeatherErrorCallback(listener)
            )

            queue.add(request)
        }
    }

    /**
     * Every failure code ends up as the same user-facing weather-unavailable message. The code is
     * passed only to the widgets, and the exception goes to the Firebase logger.
     */
    private fun handleWeatherError(code: Int, e: Exception) {
        FirebaseHelper.logException(e)
        showWeatherMessage(code, getString(ResourceIds.weatherUnavailable))
        showSnackbar(getString(ResourceIds.weatherUnavailable))
    }

    /**
     * Fills the five widgets from the result, takes them and both loaders out of loading, and only
     * then rebuilds the hourly and daily lists, which quietly skip null forecasts.
     */
    private fun showWeatherData(weather: TalmelioWeather) {
        currentWeatherWidget?.weatherData = weather
        currentWeatherWidget?.setLoading(false)
        currentWeatherWidget?.postInvalidate()

        humidityWidget?.setCurrentWeather(weather.currentWeather)
        humidityWidget?.setLoading(false)
        humidityWidget?.postInvalidate()

        windWidget?.setCurrentWeather(weather.currentWeather)
        windWidget?.setLoading(false)
        windWidget?.postInvalidate()

        visibilityWidget?.setCurrentWeather(weather.currentWeather)
        visibilityWidget?.setLoading(false)
        visibilityWidget?.postInvalidate()

        airPressureWidget?.currentWeather = weather.currentWeather
        airPressureWidget?.setLoading(false)
        airPressureWidget?.postInvalidate()

        hourlyLoader?.setLoading(false)
        dailyLoader?.setLoading(false)

        populateHourlyWeather(weather.hourlyForecast)
        populateForecast(weather.daysForecast)
    }

    /**
     * Resets the views and then checks connectivity first. When offline, the retry action calls
     * this method again, which starts over with clearWeatherViews.
     */
    override fun onStartupComplete() {
        clearWeatherViews()
        if (!PremiumChecker.isOnline(this)) {
            showWeatherMessage(
                2765,
                getString(ResourceIds.msgNoInternet2)
            )
            showSnackbar(
                getString(ResourceIds.msgNoInternet2),
                getString(ResourceIds.actionRetry)
            ) { _ -> onStartupComplete() }
            return
        }

        val mode: Int
        // Only an extra equal to 200 selects city mode; a missing or different extra falls back to
        // location mode, 300.
        if (intent.extras?.get("com.appside.talmelio.EXTRAWEATHERMODE") == 200) {
            FirebaseHelper.logEvent(this, "UTIL_CITY_WEATHER")
            mode = 200
        } else {
            FirebaseHelper.logEvent(this, "UTIL_LOC_WEATHER")
            mode = 300
        }

        when (mode) {
            300 -> {
                cityPicker?.setVisibility(View.GONE)
                // When the permission is already held, the location request starts at once and the
                // method returns before the location title is set.
                if (hasLocationPermission()) {
                    requestCurrentLocation()
                    return
                }
                // Without the permission, the rationale path runs. It may show a dialog or, once
                // the dialog has been shown before, only an error message.
                showPermissionRationale()
                toolbar?.setTitle(getString(ResourceIds.titleLocationWeather))
            }

            // City mode reads the base city from settings. It shows the picker, overrides the name
            // shown by the main widget, and loads weather for the stored coordinates.
            200 -> {
                val cityName = SettingsPrefs.getBaseCityName(this)
                val latitude = SettingsPrefs.getBaseLatitude(this)
                val longitude = SettingsPrefs.getBaseLongitude(this)
                cityPicker?.setVisibility(View.VISIBLE)
                cityPicker?.text = cityName
                currentWeatherWidget?.overrideCityName = cityName
                loadWeatherData(latitude.toFloat(), longitude.toFloat())
                cityPicker?.setOnClickListener { showCityMenu(it) }
                toolbar?.setTitle(getString(ResourceIds.titleCityWeather))
            }
        }
    }

    /**
     * The request code 3663 must match the check in onRequestPermissionsResult, or the result is
     * ignored.
     */
    private fun requestLocationPermission() {
        val permissions = Array(1) { Manifest.permission.ACCESS_COARSE_LOCATION }
        ActivityCompat.requestPermissions(this, permissions, 3663)
    }

    /**
     * Puts every widget into loading with no data and empties both lists. It is called before each
     * new load so that old city data never shows during a fetch.
     */
    private fun clearWeatherViews() {
        currentWeatherWidget?.weatherData = null
        currentWeatherWidget?.setLoading(true)

        humidityWidget?.setCurrentWeather(null)
        humidityWidget?.setLoading(true)

        windWidget?.setCurrentWeather(null)
        windWidget?.setLoading(true)

        visibilityWidget?.setCurrentWeather(null)
        visibilityWidget?.setLoading(true)

        airPressureWidget?.currentWeather = null
        airPressureWidget?.setLoading(true)

        hourlyContainer?.removeAllViews()
        forecastContainer?.removeAllViews()

        dailyLoader?.setLoading(true)
        hourlyLoader?.setLoading(true)
    }

    /**
     * Without a listener the snackbar is short. With one it stays on screen until dismissed or
     * until its action is tapped.
     */
    private fun showSnackbar(
        message: String,
        action: String? = null,
        listener: View.OnClickListener? = null
    ) {
        if (toolbar == null) {
            return
        }
        if (listener == null) {
            Snackbar.make(toolbar!!, message, Snackbar.LENGTH_SHORT).show()
        } else {
            Snackbar.make(toolbar!!, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(action, listener).show()
        }
    }

    /**
     * Each entry of the defaultCities typed array is a string-array resource. Index 0 is read as
     * the name here, and indexes 1 and 2 are read as latitude and longitude when an item is
     * picked.
     */
    private fun showCityMenu(anchor: View) {
        val cityPopup = PopupMenu(this, anchor)
        val cityIds = resources.obtainTypedArray(ArrayRes.defaultCities)
        val cityNames = ArrayList<String>()
        for (i in 0 until cityIds.length()) {
            val resId = cityIds.getResourceId(i, -1)
            val cityRow = resources.getStringArray(resId)
            cityPopup.menu.add(cityRow[0])
            cityNames.add(cityRow[0])
        }

        // Items are matched back to rows by their title through cityNames. If two cities share a
        // name, indexOf always picks the first.
        cityPopup.setOnMenuItemClickListener(
            object : PopupMenu.OnMenuItemClickListener {
                override fun onMenuItemClick(item: MenuItem): Boolean {
                    val index = cityNames.indexOf(item.title.toString())
                    val typedIds = resources.obtainTypedArray(ArrayRes.defaultCities)
                    if (index != -1) {
                        val resId = typedIds.getResourceId(index, 0)
                        val cityRow = resources.getStringArray(resId)
                        // The views are cleared before the new load starts, and the picker and
                        // main widget name are updated right after it is fired.
                        clearWeatherViews()
                        loadWeatherData(cityRow[1].toFloat(), cityRow[2].toFloat())
                        cityPicker?.text = cityRow[0]
                        currentWeatherWidget?.overrideCityName = cityRow[0]
                        typedIds.recycle()
                    }
                    // Returning false reports that the click was not consumed.
                    return false
                }
            }
        )
        cityPopup.show()
        cityIds.recycle()
    }

    /**
     * Only ACCESS_COARSE_LOCATION is checked, which is the same permission
     * requestLocationPermission asks for.
     */
    private fun hasLocationPermission(): Boolean {
        return checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
    }

    /**
     * The dialog is shown at most once. The preference flag is saved right after it is shown,
     * whatever the user picks, so later launches without the permission only show the error in the
     * widgets.
     */
    private fun showPermissionRationale() {
        if (SettingsPrefs.getBooleanPref(this, "com.talmelio.v5.basecal.activity.WeatherViewerActivity.Permission")) {
            showWeatherMessage(
                3247,
                getString(ResourceIds.locationPermissionUnavailable)
            )
            return
        }

        val config = DelayDialogConfigs(
            darkTheme,
            getString(ResourceIds.permission),
            getString(ResourceIds.locationWeatherMessage),
            getString(ResourceIds.allowPermission),
            false,
            object : DelayDialogCallback {
                // Confirming starts the system permission request; its outcome arrives in
                // onRequestPermissionsResult.
                override fun onConfirm(type: Boolean) {
                    requestLocationPermission()
                }

                // Cancelling only logs an event, so the widgets stay in the loading state.
                override fun onCancel() {
                    FirebaseHelper.logEvent(this@WeatherViewerActivity, "WEATHER_LOCATION_DENIED", null)
                }
            }
        )
        DelayDialog.show(this, config)
        SettingsPrefs.saveBoolean(this, "com.talmelio.v5.basecal.activity.WeatherViewerActivity.Permission", true)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On a grant the location request starts. An empty result array, which can happen when the
        // request is interrupted, is treated the same as a denial.
        if (requestCode == 3663) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation()
                return
            }
            showSnackbar(getString(ResourceIds.locationPermissionUnavailable))
        }
    }

    override fun onDataRefreshed() {
        // no-op
    }

    override fun onThemeApplied() {
        // no-op
    }

    override fun onThemeSelected(code: Int) {
        // no-op
    }

    /**
     * The theme is applied before setContentView so that the inflated views pick it up. The
     * widgets are looked up once here and then put into loading.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyThemeBars()

        overridePendingTransition(AttrIds.enterAnimation, AttrIds.exitAnimation)
        setTheme(getThemeColor())
        setContentView(LayoutIds.activityWeatherViewer)

        toolbar = findViewById<Toolbar?>(ViewIds.toolbar)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle("")
        title = ""
        toolbar?.setTitle(getString(ResourceIds.titleWeather))

        currentWeatherWidget = findViewById<CurrentWeatherWidget?>(ViewIds.currentWeatherWidget)
        humidityWidget = findViewById<WeatherHumidityWidget?>(ViewIds.humidityWidget)
        windWidget = findViewById<WeatherWindWidget?>(ViewIds.windWidget)
        visibilityWidget = findViewById<WeatherVisibilityWidget?>(ViewIds.visibilityWidget)
        airPressureWidget = findViewById<WeatherAirPressureWidget?>(ViewIds.airPressureWidget)
        dailyLoader = findViewById<LoadingView?>(ViewIds.dailyLoader)
        hourlyLoader = findViewById<LoadingView?>(ViewIds.hourlyLoader)
        hourlyContainer = findViewById<LinearLayoutCompat?>(ViewIds.hourlyContainer)
        forecastContainer = findViewById<LinearLayoutCompat?>(ViewIds.forecastContainer)
        cityPicker = findViewById<PickerLabel?>(ViewIds.cityPicker)

        clearWeatherViews()
    }

    /**
     * Handles a successful Volley body, which is still encrypted: it decrypts, parses and delivers
     * the result, and only then caches the raw encrypted body.
     */
    class WeatherResponseCallback(
        private val cacheKey: String,
        private val input: FunctionInput,
        private val listener: Listener<TalmelioWeather>,
        private val cacheApi: CacheApi
    ) : Response.Listener<String> {

        override fun onResponse(encrypted: String) {
            try {
                val decrypted = CryptoUtils.decrypt(encrypted, input.key, input.iv)
                if (decrypted != null) {
                    try {
                        val jsonData = Gson().fromJson(decrypted, TalmelioWeather::class.java)
                        listener.onResult(jsonData)
                        // Storing happens only after a parse succeeds, so a body that cannot be
                        // decrypted or parsed is never cached and the next load goes to the
                        // network again.
                        cacheApi.storeCached(
                            cacheKey,
                            CacheFunctionResponse(
                                System.currentTimeMillis(),
                                encrypted
                            )
                        )
                    } catch (jsonExp: Exception) {
                        listener.onError(3235, jsonExp)
                    }
                } else {
                    listener.onError(
                        3233,
                        Exception("Empty Response")
                    )
                }
            } catch (exp: Exception) {
                listener.onError(3233, exp)
            }
        }
    }

    /**
     * Turns any Volley failure into error code 3234.
     */
    class WeatherErrorCallback(
        private val listener: Listener<TalmelioWeather>
    ) : Response.ErrorListener {
        override fun onErrorResponse(volleyError: VolleyError?) {
            // The message is the string form of networkResponse. It reads "null" when there is no
            // response, for example on a timeout or when the error itself is null.
            listener.onError(
                3234,
                Exception(volleyError?.networkResponse.toString())
            )
        }
    }
}
