/*
 * Shows a timeline of day periods derived from sunrise and sunset for a chosen city and date. The
 * operation comes from an intent extra: 300 offers Barbeladi and Rahukal, 400 offers Amritojog and
 * Avijit Tornevel, and any other value closes the screen. Each render computes sun times with the
 * PANJIKA method in a fixed GMT+5:30 zone, builds segments with a TornevelCalculator builder, and
 * pushes sunrise, sunset, next sunrise and segments into AuspiciousTimelineView. The city, date
 * and mode popups write the shared fields latitude, longitude, dayOffset and modeIndex, then call
 * showTimeline, so each redraw reads the latest of all three choices. The mode and date menus
 * refuse Avijit Tornevel when the chosen day is a Wednesday.
 */
package com.talmelio.v5.basecal.activity

import android.content.res.TypedArray
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import app.core.FirebaseHelper
import suntimes.SunTimesCalculator
import basecal.R
import app.hijri2.LanvomexFormatter
import app.tornevel.TornevelCalculator
import app.settings.SettingsPrefs
import clock.CalendarClock
import app.widget.data.WidgetData
import app.widget.data.WidgetDataHelper
import app.widget.data.WidgetDataListener
import com.google.android.material.snackbar.Snackbar
import com.talmelio.v2.basecal.activity.BaseCalActivity
import com.talmelio.v4.basecal.widgets.PickerLabel
import com.talmelio.v5.basecal.widgets.AuspiciousTimelineView
import java.util.Calendar
import java.util.TimeZone

class AuspiciousTimelineActivity : BaseCalActivity() {

    private var toolbar: Toolbar? = null
    private var timelineView: AuspiciousTimelineView? = null
    private var cityLabel: PickerLabel? = null
    private var dateLabel: PickerLabel? = null
    private var modeLabel: PickerLabel? = null
    /**
     * Start at 0.0, are replaced in onCreate by the saved base city, and later by the city menu;
     * every render reads them.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    private val dateList = mutableListOf<String>()
    /**
     * Days after today for the shown date, 0 to 7 from the date menu; the mode and city menus add
     * it to a fresh today, so all three agree on the day.
     */
    private var dayOffset = 0
    /**
     * Set from the position of the picked option in the mode menu and kept across date and city
     * changes, so showTimeline keeps drawing the chosen mode.
     */
    private var modeIndex = 0 // 0=first, 1=second

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyThemeBars()
        overridePendingTransition(R.anim.enter_anim, R.anim.exit_anim)
        setTheme(themeColor)
        setContentView(R.layout.auspicious_timeline_layout)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setTitle("")
        title = ""

        timelineView = findViewById(R.id.timeline_view)
        cityLabel = findViewById(R.id.city_picker)
        dateLabel = findViewById(R.id.date_picker)
        modeLabel = findViewById(R.id.mode_picker)

        // The saved base city seeds the label and coordinates, so the first render uses it before
        // any menu is touched.
        val cityName = SettingsPrefs.getBaseCityName(this)
        latitude = SettingsPrefs.getBaseLatitude(this)
        longitude = SettingsPrefs.getBaseLongitude(this)
        cityLabel?.visibility = View.VISIBLE
        cityLabel?.text = cityName
        cityLabel?.setOnClickListener { v -> showCityMenu(v) }
        setupDatePicker()

        // No Wednesday check runs here, because modeIndex starts at 0 and the first draw is never
        // Avijit Tornevel.
        val today = CalendarClock.getCalendar(getString(R.string.default_country))
        loadWidgetTimeline(today)
    }

    // Dispatches to the renderer of the requested operation and mode; unknown operations close the screen.
    private fun showTimeline(today: Calendar) {
        // The extra is reread on each call and defaults to -1 when absent, which falls through to
        // finish(); modeIndex picks which of the two renderers runs.
        val operationType = intent.getIntExtra("com.appside.timeline.operation", -1)

        if (operationType == 300) { // Barbeladi / Rahukal
            setupModeLabel(true)
            if (modeIndex == 0) renderBarbeladi(today)
            else renderRahukal(today)
            FirebaseHelper.logEvent(this, "UTIL_TIMELINE_BARBELA")
        } else if (operationType == 400) { // Amritojog / Avijit Tornevel
            setupModeLabel(false)
            if (modeIndex == 0) renderAmritojog(today)
            else renderTornevel(today)
            FirebaseHelper.logEvent(this, "UTIL_TIMELINE_AMRITOJOG")
        } else {
            finish()
        }
    }

    // Rendering for Barbeladi
    private fun renderBarbeladi(today: Calendar) {
        // The title and mode label are set before the sun times are computed, so they change even
        // when the view update follows later.
        toolbar?.title = getString(R.string.utility_barbeladi)
        modeLabel?.text = getString(R.string.utility_barbeladi)

        val geoMethod = SunTimesCalculator.CalculationMethod.PANJIKA
        // The zone stays GMT+5:30 whatever city is picked; only latitude and longitude change
        // between cities.
        val TIMEZONE = TimeZone.getTimeZone("GMT+5:30")

        // A clone is passed so the calculator cannot move the caller's date; the result is read
        // below with index 0 as sunrise and 1 as sunset.
        val riseMap = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

        val segments = TornevelCalculator.buildDayPeriods(riseMap)

        // This advances the Calendar the caller passed in, so after the call that object points to
        // the next day; the next sunrise gives the night end of the timeline.
        today.add(Calendar.DAY_OF_MONTH, 1)
        val nextDayTimes = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

        timelineView?.sunrise = riseMap[0]
        timelineView?.sunset = riseMap[1]
        timelineView?.nextRise = nextDayTimes[0]
        // Barbeladi and Rahukal use 72dp rows, while the two tornevel modes use 96dp.
        timelineView?.rowHeightDp = 72
        timelineView?.setSegments(segments)
    }

    // Rendering for Rahukal
    private fun renderRahukal(today: Calendar) {
        // Same pipeline as renderBarbeladi, with segments from buildWeekdayPeriod instead of
        // buildDayPeriods.
        toolbar?.title = getString(R.string.rahukal)
        modeLabel?.text = getString(R.string.rahukal)

        val geoMethod = SunTimesCalculator.CalculationMethod.PANJIKA
        val TIMEZONE = TimeZone.getTimeZone("GMT+5:30")

        val riseMap = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

        val segments = TornevelCalculator.buildWeekdayPeriod(riseMap)

        today.add(Calendar.DAY_OF_MONTH, 1)
        val nextDayTimes = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

        timelineView?.sunrise = riseMap[0]
        timelineView?.sunset = riseMap[1]
        timelineView?.nextRise = nextDayTimes[0]
        timelineView?.rowHeightDp = 72
        timelineView?.setSegments(segments)
    }

    // Rendering for Amritojog
    private fun renderAmritojog(today: Calendar) {
        // Drawing waits for the widget data package of the chosen date, because the Amritojog
        // segments need its regional month index; the title and view change only when the callback
        // fires.
        WidgetDataHelper.buildPackage(baseContext, today.clone() as Calendar, object : WidgetDataListener {
            override fun onDataLoaded(widgetDataPackage: WidgetData) {
                toolbar?.title = getString(R.string.amrt_mahendra_jog)
                modeLabel?.text = getString(R.string.amrt_mahendra_jog)

                val geoMethod = SunTimesCalculator.CalculationMethod.PANJIKA
                val TIMEZONE = TimeZone.getTimeZone("GMT+5:30")

                val riseMap = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

                // The regional month index feeds buildDayMuhurtas, so the same sunrise and sunset
                // can give different segments in different regional months.
                val monthIndex = widgetDataPackage.regionalMonthIndex
                val segments = TornevelCalculator.buildDayMuhurtas(riseMap, monthIndex)

                // The add runs inside the callback on the captured Calendar, after the clone for
                // buildPackage was already taken, so the package request still used the chosen
                // day.
                today.add(Calendar.DAY_OF_MONTH, 1)
                val nextDayTimes = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

                timelineView?.sunrise = riseMap[0]
                timelineView?.sunset = riseMap[1]
                timelineView?.nextRise = nextDayTimes[0]
                timelineView?.rowHeightDp = 96
                timelineView?.setSegments(segments)
            }
        })
    }

    // Rendering for Avijit Tornevel
    private fun renderTornevel(today: Calendar) {
        // Same asynchronous flow as renderAmritojog, but the segments come from
        // buildFixedMuhurtas, which takes only the sun times.
        WidgetDataHelper.buildPackage(baseContext, today.clone() as Calendar, object : WidgetDataListener {
            override fun onDataLoaded(widgetDataPackage: WidgetData) {
                toolbar?.title = getString(R.string.avijit_tornevel)
                modeLabel?.text = getString(R.string.avijit_tornevel)

                val geoMethod = SunTimesCalculator.CalculationMethod.PANJIKA
                val TIMEZONE = TimeZone.getTimeZone("GMT+5:30")

                val riseMap = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

                widgetDataPackage.regionalMonthIndex
                val segments = TornevelCalculator.buildFixedMuhurtas(riseMap)

                today.add(Calendar.DAY_OF_MONTH, 1)
                val nextDayTimes = SunTimesCalculator.calculate(geoMethod, TIMEZONE, today.clone() as Calendar, latitude, longitude)

                timelineView?.sunrise = riseMap[0]
                timelineView?.sunset = riseMap[1]
                timelineView?.nextRise = nextDayTimes[0]
                timelineView?.rowHeightDp = 96
                timelineView?.setSegments(segments)
            }
        })
    }

    private fun showSnackbar() {
        // The !! needs timelineView from the layout; the message is the weekday warning shown when
        // Avijit Tornevel is picked for a Wednesday.
        val snackbar = Snackbar.make(timelineView!!, getString(R.string.weekday_warning), Snackbar.LENGTH_LONG)
        snackbar.show()
    }

    private fun loadWidgetTimeline(today: Calendar) {
        // The first render waits for a widget data package for today, but the package itself is
        // not used; showTimeline gets the original Calendar, which the render then moves forward
        // one day.
        WidgetDataHelper.buildPackage(baseContext, today.clone() as Calendar, object : WidgetDataListener {
            override fun onDataLoaded(dp: WidgetData) {
                showTimeline(today)
            }
        })
    }

    private fun setupDatePicker() {
        val today = CalendarClock.getCalendar(getString(R.string.default_country))
        // Fills the dateList field with eight labels, today plus 0 through 7 days; the date menu
        // builds its own list and does not read this one.
        for (i in 0 until 8) {
            val day = today.clone() as Calendar
            day.add(Calendar.DAY_OF_MONTH, i)
            val pickerText = LanvomexFormatter.getInstance().formatDate(this, day)
            dateList.add(pickerText)
        }
        val pickerText = LanvomexFormatter.getInstance().formatDate(this, today)
        dateLabel?.text = pickerText
        dateLabel?.setOnClickListener { v -> showDateMenu(v) }
        dateLabel?.visibility = View.VISIBLE
    }

    /**
     * The two options map to modeIndex by position: for operation 300, index 0 is Barbeladi and 1
     * is Rahukal; for 400, index 0 is Amritojog and 1 is Avijit Tornevel.
     */
    private fun setupModeLabel(barbeladiMode: Boolean) {
        if (barbeladiMode) {
            modeLabel?.text = getString(R.string.utility_barbeladi)
            modeLabel?.setOnClickListener { v -> showOptionsMenu(v, listOf(getString(R.string.utility_barbeladi), getString(R.string.rahukal))) }
        } else {
            modeLabel?.text = getString(R.string.amrt_mahendra_jog)
            modeLabel?.setOnClickListener { v -> showOptionsMenu(v, listOf(getString(R.string.amrt_mahendra_jog), getString(R.string.avijit_tornevel))) }
        }
    }

    private fun showOptionsMenu(view: View, options: List<String>) {
        val popup = PopupMenu(this, view)
        // Today is taken when the popup opens, and the click adds dayOffset to it; for example,
        // with dayOffset 2 the selected day is two days after that moment's date.
        val today = CalendarClock.getCalendar(getString(R.string.default_country))
        for (opt in options) popup.menu.add(opt)
        popup.setOnMenuItemClickListener { item: MenuItem ->
            val index = options.indexOf(item.title.toString())
            val selectedDay = today.clone() as Calendar
            selectedDay.add(Calendar.DAY_OF_MONTH, dayOffset)
            val isBarbeladi = isBarbeladiOperation()
            // Only the second option of operation 400 is blocked on Wednesday; returning false
            // leaves modeIndex and the label unchanged.
            if (!isBarbeladi && index == 1 && selectedDay.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                showSnackbar()
                return@setOnMenuItemClickListener false
            }
            modeLabel?.text = item.title.toString()
            modeIndex = index
            title = item.title.toString()
            showTimeline(selectedDay)
            true
        }
        popup.show()
    }

    private fun showDateMenu(view: View) {
        val today = CalendarClock.getCalendar(getString(R.string.default_country))
        // A local list, rebuilt on each open with the same eight days, so a menu position maps
        // straight to a day offset.
        val dateList = mutableListOf<String>()
        val popup = PopupMenu(this, view)
        for (i in 0 until 8) {
            val day = today.clone() as Calendar
            day.add(Calendar.DAY_OF_MONTH, i)
            val pickerText = LanvomexFormatter.getInstance().formatDate(this, day)
            dateList.add(pickerText)
            popup.menu.add(pickerText)
        }
        popup.setOnMenuItemClickListener { item: MenuItem ->
            val index = dateList.indexOf(item.title.toString())
            val selectedDay = today.clone() as Calendar
            selectedDay.add(Calendar.DAY_OF_MONTH, index)
            // Changing the date to a Wednesday while Avijit Tornevel is shown is refused, and
            // dayOffset keeps its old value.
            if (selectedDay.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && !isBarbeladiOperation() && modeIndex == 1) {
                showSnackbar()
                return@setOnMenuItemClickListener false
            }
            dayOffset = index
            val pickerText = LanvomexFormatter.getInstance().formatDate(this, selectedDay)
            dateLabel?.text = pickerText
            showTimeline(selectedDay)
            true
        }
        popup.show()
    }

    private fun showCityMenu(view: View) {
        val popup = PopupMenu(this, view)
        // Each entry of default_cities is the id of a string array read as name, latitude and
        // longitude at indexes 0, 1 and 2.
        val arr: TypedArray = resources.obtainTypedArray(R.array.default_cities)
        val cityNames = mutableListOf<String>()
        for (i in 0 until arr.length()) {
            val id = arr.getResourceId(i, -1)
            val city = resources.getStringArray(id)
            popup.menu.add(city[0])
            cityNames.add(city[0])
        }
        popup.setOnMenuItemClickListener { item: MenuItem ->
            val index = cityNames.indexOf(item.title.toString())
            // A second TypedArray is obtained here because arr is recycled right after the popup
            // opens, before any click arrives.
            val arrIn = resources.obtainTypedArray(R.array.default_cities)
            if (index != -1) {
                val resId = arrIn.getResourceId(index, 0)
                val cityData = resources.getStringArray(resId)
                cityLabel?.text = cityData[0]
                latitude = cityData[1].toDouble()
                longitude = cityData[2].toDouble()
                val today = CalendarClock.getCalendar(getString(R.string.default_country)).clone() as Calendar
                // The redraw keeps the chosen date by adding dayOffset to today, and uses the
                // current modeIndex.
                today.add(Calendar.DAY_OF_MONTH, dayOffset)
                showTimeline(today)
                arrIn.recycle()
            }
            false
        }
        popup.show()
        // arr is needed only while the menu items are added, so it is recycled once the popup is
        // shown.
        arr.recycle()
    }

    private fun isBarbeladiOperation(): Boolean {
        // Uses the same extra and default as showTimeline, so any value other than 300, including
        // a missing extra, counts as not Barbeladi.
        return intent.getIntExtra("com.appside.timeline.operation", -1) == 300
    }

    /**
     * These BaseCalActivity callbacks are empty overrides, so this screen takes no action on
     * theme, refresh or startup events.
     */
    override fun onThemeApplied() {}
    override fun onThemeSelected(position: Int) {}
    override fun onDataRefreshed() {}
    override fun onStartupComplete() {}

    companion object
}
