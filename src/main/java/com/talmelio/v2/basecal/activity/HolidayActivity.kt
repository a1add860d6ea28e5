/*
 * Shows the holiday list screen and also turns dates into display titles. onCreate sets the theme,
 * layout, toolbar, RecyclerView and a snap-to-start scroller. Each onStart runs loadHolidays,
 * which loads Holidays from HolidayDatabase on an AsyncTask worker; showHolidays then installs a
 * new CalendarAdapter on the main thread, scrolls to the pivot and shows a banner. The filter and
 * info menu actions wait until that adapter exists, and the filter dialog is built once and
 * reused. toDateTitles formats a Calendar into weekday, Gregorian, regional and formatter-made
 * titles.
 */
package com.talmelio.v2.basecal.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import app.calendar.store.HolidayDatabase
import app.calendar.view.CalendarAdapter
import app.cards.CardClickListener
import converter.DateConverter
import app.core.FirebaseHelper
import app.hijri2.DateConverter as DateCalculator
import app.hijri2.LanvomexFormatter
import app.resources.AppMenus
import app.resources.ArrayRes
import app.resources.AttrIds
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import app.settings.SettingsPrefs
import clock.CalendarClock
import app.ui.NumberLocalizer
import app.widget.data.DataPacket
import ads.BannerAdLoader
import com.talmelio.v2.basecal.ads.AdLoader
import com.talmelio.v2.basecal.widget.HolidayFilterMenu
import holiday.HolidayDateTitles
import holiday.Holidays
import kotlinx.coroutines.runBlocking
import java.util.Calendar

/**
 * Passes itself into both CalendarAdapter and the database load call.
 */
class HolidayActivity : BaseCalActivity(), CardClickListener, DateConverter {
    private lateinit var toolbar: Toolbar
    /**
     * Must be non-null by the time the background load runs, since load() dereferences it with !!.
     */
    private var database: HolidayDatabase? = null
    private var holidayList: RecyclerView? = null
    private var menu: Menu? = null
    /**
     * Null until the first background load finishes; the filter and info actions do nothing before
     * then.
     */
    private var adapter: CalendarAdapter? = null
    private var filterMenu: HolidayFilterMenu? = null
    /**
     * Built on the first filter request and kept, so later requests show the same dialog and the
     * same filterMenu view.
     */
    private var dialog: AlertDialog? = null
    private var smoothScroller: RecyclerView.SmoothScroller? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * applyFilters compares this array's length with the number of filters returned, to choose
     * between resetting and filtering.
     */
    private var eventTypes: Array<String> = emptyArray()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim)
        // The theme is set before setContentView so that the inflated layout picks it up.
        setTheme(getThemeColor())

        setContentView(if (darkTheme) LayoutIds.activity_holiday_dark else LayoutIds.activity_holiday)

        // Toolbar setup
        toolbar = findViewById(ViewIds.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)
        // The action bar and activity titles are blanked so only the toolbar's own title text
        // shows.
        actionBar.setTitle("")
        setTitle("")
        toolbar.setTitle(getString(ResourceIds.holidays_title))

        // RecyclerView setup
        holidayList = findViewById(ViewIds.holiday_list)
        if (holidayList != null) {
            // Tells RecyclerView that item changes do not resize the list itself, which spares it
            // extra layout passes.
            holidayList!!.setHasFixedSize(true)
        }
        layoutManager = LinearLayoutManager(this)
        if (holidayList != null) {
            holidayList!!.setLayoutManager(layoutManager)
        }

        // Database
        database = HolidayDatabase.getInstance(applicationContext)

        // Event types
        eventTypes = resources.getStringArray(ArrayRes.bd_holiday_type)

        // Smooth scroller used to bring the target holiday into view
        smoothScroller = object : LinearSmoothScroller(this) {
            // SNAP_TO_START ends the scroll with the target item aligned to the top of the list,
            // not merely brought into view.
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(AppMenus.holiday_menu, menu)
        // The info item is visible only when app_code equals CALIND, ignoring case.
        menu.findItem(ViewIds.action_info).isVisible =
            "CALIND".equals(getString(ResourceIds.app_code), ignoreCase = true)
        this.menu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            ViewIds.action_filter -> {
                if (adapter != null) {
                    showFilterDialog()
                }
                return true
            }

            ViewIds.action_info -> {
                if (adapter != null) {
                    showResetConfirm()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning to the screen reloads the data, builds a new adapter
        // and scrolls to the pivot again.
        loadHolidays()
    }

    override fun onDataChanged() {}

    private fun showResetConfirm() {
        val builder = AlertDialog.Builder(this)
            .setMessage(ResourceIds.holiday_info)
            .setCancelable(true)
            .setPositiveButton(ResourceIds.ok) { dialog, _ -> dialog.dismiss() }
        builder.create().show()
    }

    private fun inflateFilterMenu() {
        filterMenu = LayoutInflater.from(this).inflate(LayoutIds.holiday_filter_menu, null) as HolidayFilterMenu
        filterMenu!!.addSwitches()
    }

    private fun applyFilters() {
        if (filterMenu == null || adapter == null) return
        val filters = filterMenu!!.getFilters()
        // Matching counts reset the adapter, and any other count filters it with a CALIND flag;
        // for example, 5 event types and 5 filters reset the adapter, while 3 filters call
        // filter(indView, filters).
        if (eventTypes.size == filters.size) {
            adapter!!.resetFilter()
        } else {
            val indView = "CALIND".equals(getString(ResourceIds.app_code), ignoreCase = true)
            adapter!!.filter(indView, filters)
        }
        // Whichever branch ran, the list then scrolls to the adapter's selected position.
        holidayList!!.smoothScrollToPosition(adapter!!.getSelectedPosition())
    }

    private fun showAd() {
        val adBack = findViewById<View>(ViewIds.adViewBack)
        // The ad background is made visible before the premium check, so premium or trial users
        // see it too but get no banner.
        adBack.visibility = View.VISIBLE
        if (isPremiumOrTrial()) return

        // CALIND builds use the local AdLoader and others use BannerAdLoader; both get the long
        // that FirebaseHelper.getLong returns for the rem_med_banner_strat key, truncated to Int
        // by toInt().
        if ("CALIND".equals(getString(ResourceIds.app_code), ignoreCase = true)) {
            val bannerAdLoader = AdLoader.getInstance()
            val bannerHolder = findViewById<View>(ViewIds.banner_holder)
            bannerAdLoader.showBanner(
                this,
                bannerHolder,
                findViewById(ViewIds.adViewBack),
                FirebaseHelper.getLong(getString(ResourceIds.rem_med_banner_strat)).toInt()
            )
        } else {
            BannerAdLoader.getInstance().showBanner(
                this,
                findViewById(ViewIds.banner_holder),
                findViewById(ViewIds.adViewBack),
                FirebaseHelper.getLong(getString(ResourceIds.rem_med_banner_strat)).toInt()
            )
        }
    }

    private fun loadHolidays() {
        val eventTypesArray = resources.getStringArray(ArrayRes.special_event_type)

        // Maps each of the four region codes (ind, bd, wb, trp) to its display name.
        val regionNames = HashMap<String, String>()
        regionNames[getString(ResourceIds.hl_code_ind)] = getString(ResourceIds.india)
        regionNames[getString(ResourceIds.hl_code_bd)] = getString(ResourceIds.bangladesh)
        regionNames[getString(ResourceIds.hl_code_wb)] = getString(ResourceIds.westbengal)
        regionNames[getString(ResourceIds.hl_code_trp)] = getString(ResourceIds.tripura)

        // Maps the same four codes to their holiday-name string arrays; listOf(*array) copies each
        // array into a list.
        val regionHolidayNames = HashMap<String, List<String>>()
        regionHolidayNames[getString(ResourceIds.hl_code_ind)] =
            listOf(*resources.getStringArray(ArrayRes.hl_ind))
        regionHolidayNames[getString(ResourceIds.hl_code_bd)] =
            listOf(*resources.getStringArray(ArrayRes.hl_bd))
        regionHolidayNames[getString(ResourceIds.hl_code_wb)] =
            listOf(*resources.getStringArray(ArrayRes.hl_wb))
        regionHolidayNames[getString(ResourceIds.hl_code_trp)] =
            listOf(*resources.getStringArray(ArrayRes.hl_trp))

        // By AsyncTask rules, load runs on a worker thread and onLoaded runs on the main thread
        // through onPostExecute, so only onLoaded touches views.
        val loader = object : HolidayLoader {
            override fun load(): Holidays {
                CalendarClock.getCalendar(getString(ResourceIds.time_zone))
                // today is a calendar in the zone named by the time_zone resource; seedMode is the
                // stored calculation mode index.
                val today = CalendarClock.getCalendar(getString(ResourceIds.time_zone))
                val seedMode = SettingsPrefs.getCalculationModeIndex(this@HolidayActivity)
                return database!!.loadHolidays(
                    regionNames, regionHolidayNames, eventTypesArray,
                    this@HolidayActivity, today, seedMode
                )
            }

            override fun onLoaded(holidays: Holidays) {
                showHolidays(holidays)
            }
        }
        // Each call starts a new task, and no earlier task is cancelled.
        LoadHolidaysTask(loader).execute()
    }

    private fun showHolidays(holidays: Holidays) {
        adapter = CalendarAdapter(holidays, this)
        holidayList!!.setAdapter(adapter)
        findViewById<View>(ViewIds.progress).visibility = View.GONE

        // Scroll smoothly to the pivot holiday
        smoothScroller!!.setTargetPosition(holidays.pivot)
        layoutManager!!.startSmoothScroll(smoothScroller)

        // The banner is requested only after the list is on screen and the progress view is
        // hidden.
        showAd()
    }

    // --- Holiday loading ---

    interface HolidayLoader {
        fun load(): Holidays
        fun onLoaded(holidays: Holidays)
    }

    /**
     * Executed with no arguments, so doInBackground ignores params and depends only on the loader.
     */
    class LoadHolidaysTask(private val loader: HolidayLoader) : AsyncTask<Int?, Any?, Holidays>() {
        override fun doInBackground(vararg params: Int?): Holidays {
            return loader.load()
        }

        override fun onPostExecute(holidays: Holidays) {
            loader.onLoaded(holidays)
        }
    }

    // --- Unused callbacks ---
    override fun onStartupComplete() {}
    override fun onThemeApplied() {}
    override fun onDataRefreshed() {}
    override fun onCardClick(card: View, id: String) {}
    override fun onThemeSelected(position: Int) {}

    // --- Converter ---

    override fun toDateTitles(calendar: Calendar): HolidayDateTitles {
        // The numeric title is given a clone, so any change the formatter makes to it leaves
        // calendar as it was; the subtitle uses the original.
        val title = LanvomexFormatter.getInstance().formatNumericDate(this, calendar.clone() as Calendar)
        val subtitle = LanvomexFormatter.getInstance().formatDayMonth(calendar)

        var packet: DataPacket? = null
        // runBlocking blocks the calling thread until the suspending getPacketForDate returns;
        // packet is assigned inside the lambda, which is why it is a nullable var read with !!.
        runBlocking { packet = DateCalculator.getPacketForDate(this@HolidayActivity, calendar) }
        packet!!

        // regionalMonth indexes alt_months directly as a zero-based index, so 0 picks the first
        // entry; day and year are converted to localized digits.
        val islamicDate = NumberLocalizer.toLocalizedDigits(packet!!.regionalDay, this) +
                " " + resources.getStringArray(ArrayRes.alt_months)[packet!!.regionalMonth] +
                " " + NumberLocalizer.toLocalizedDigits(packet!!.regionalYear, this)
        val weekDays = resources.getStringArray(ArrayRes.week_days)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so Tuesday (3) picks week_days[2];
        // Calendar.MONTH is already zero-based, so January (0) picks months[0].
        val weekDay = weekDays[calendar.get(Calendar.DAY_OF_WEEK) - 1]
        val dayDate = NumberLocalizer.toLocalizedDigits(calendar.get(Calendar.DATE), this) +
                " " + resources.getStringArray(ArrayRes.months)[calendar.get(Calendar.MONTH)] +
                " " + NumberLocalizer.toLocalizedDigits(calendar.get(Calendar.YEAR), this)

        return HolidayDateTitles(weekDay, dayDate, islamicDate, title, subtitle)
    }

    // --- Filter dialog ---

    private fun showFilterDialog() {
        // The dialog is built only on the first call; later calls just show it again.
        if (dialog == null) {
            val builder = AlertDialog.Builder(this)
            if (filterMenu == null) {
                inflateFilterMenu()
            }
            // The listeners read dialog at click time, after it has been assigned below; apply
            // runs applyFilters and then dismisses.
            filterMenu!!.findViewById<View>(ViewIds.filter_apply)
                .setOnClickListener { _: View? ->
                    applyFilters()
                    dialog!!.dismiss()
                }
            // Cancel dismisses without calling applyFilters, so the adapter keeps its current
            // filter.
            filterMenu!!.findViewById<View>(ViewIds.filter_cancel)
                .setOnClickListener { _: View? ->
                    dialog!!.dismiss()
                }
            builder.setView(filterMenu)
            builder.setCancelable(true)
            dialog = builder.create()
        }
        dialog!!.show()
    }
}
