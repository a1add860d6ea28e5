/*
 * Loads a cloud-hosted container of pages by the id passed in the intent, then shows either a tab
 * strip, a dropdown label with a popup menu, or a single page, all rendering into one
 * RecyclerView. Control runs onCreate → loadContainer → handleContainer → showPageTabs or
 * showSinglePage → loadPageData → renderPage → loadNativeAd, and any failed fetch or empty
 * container goes to showErrorState, which swaps the list for an error panel. Fetches run as
 * coroutines on uiScope, which onDestroy cancels, and the pageRequest counter lets only the most
 * recent page fetch reach the screen. Pages with category "l" get a grid that scrolls to the
 * current month, others a linear list, and a native ad is then handed to the adapter unless the
 * user is premium.
 */
package com.talmelio.v4.basecal.activity

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView

import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd

import com.talmelio.azr.model.CloudCard
import com.talmelio.azr.model.CloudPage
import com.talmelio.azr.model.CloudPageContainer
import com.talmelio.azr.model.CloudPageMeta
import com.talmelio.v2.basecal.activity.BaseCalActivity
import com.talmelio.v4.basecal.widgets.PickerLabel
import com.talmelio.v5.basecal.widgets.TalmelioTabPickerView
import com.talmelio.widgets.TalmelioTextView

import app.resources.R

import app.cards.CardAdapter
import app.cards.AdPlacement
import app.cards.CloudCardAdapter

import app.cloud.CloudDBTransport
import app.cloudapi.CloudPaths
import app.indicator.IndicatorAdapter
import app.tornevel.DelayDialog
import app.tornevel.DelayDialogConfigs
import app.tornevel.ScreenUtils
import app.ui.NumberLocalizer
import app.ui.ThemeColors
import app.widget2.OnTabSelectedListener

import premium.PremiumChecker

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import java.util.Calendar
import java.util.Locale
import java.util.TreeMap

class PageContainerActivity : BaseCalActivity() {

    companion object

    private var toolbar: Toolbar? = null
    /**
     * Kept so updateGlobalDesc can toggle the info item; it stays null until onCreateOptionsMenu
     * runs, so a page rendered before that leaves the item as inflated.
     */
    private var optionsMenu: Menu? = null
    /**
     * Text for the info menu item; null when the current page has no description, which makes the
     * item do nothing.
     */
    private var globalDesc: String? = null
    /**
     * Created once in onCreate and reused for every grid render in renderPage.
     */
    private var scroller: RecyclerView.SmoothScroller? = null
    /**
     * Main-thread scope, so fetch results can touch views directly; cancelled in onDestroy.
     */
    private val uiScope = MainScope()
    /**
     * Bumped by each loadPageData call; a result is rendered only if the number it captured is
     * still current, so a slow reply for an earlier page cannot overwrite a later choice.
     */
    private var pageRequest = 0

    /**
     * True only when the flag is set and an index other than -1 is supplied; renderPage then shows
     * just that one card.
     */
    private val isFilterMode: Boolean get() = intent.getBooleanExtra("com.talmelio.cloud.filter_mode", false) && intent.getIntExtra("com.talmelio.cloud.filter_index", -1) != -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out)
        setTheme(themeColor)

        setContentView(R.layout.talmelio_cloud_activity_page_container)

        toolbar = findViewById(R.id.talmelio_cloud_toolbar)
        findViewById<Toolbar>(R.id.talmelio_cloud_toolbar).setBackgroundColor(ThemeColors.getInstance().resolveColor(this, themeColor))

        // If setting the support action bar throws, the toolbar is hidden and the activity goes on
        // with whatever action bar the window has.
        try {
            setSupportActionBar(findViewById<Toolbar>(R.id.talmelio_cloud_toolbar))
        } catch ( e: Exception) {
            toolbar?.visibility = View.GONE
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val containerId = intent.getStringExtra("com.talmelio.container.id")
        val startIndex = intent.getIntExtra("com.talmelio.cloud.start.with.index", 0)
        val title = intent.getStringExtra("com.talmelio.container.title")
        // The list shows an IndicatorAdapter until real page data replaces it in renderPage.
        findViewById<RecyclerView>(R.id.talmelio_cloud_recycler).run {
            setHasFixedSize(true)
            adapter = IndicatorAdapter()
        }
        // Scrolls the target item to the top of the list
        scroller = object : LinearSmoothScroller(this) {
            // SNAP_TO_START puts the target item at the top instead of scrolling the minimum
            // distance.
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        // The list and scroller are already set up here, so a missing container id just closes the
        // screen without fetching.
        if (containerId == null) {
            finish()
            return
        }
        if (title != null) {
            supportActionBar?.title = title
        }
        loadContainer(containerId, startIndex)
    }

    override fun onDestroy() {
        // Cancelled before super so a pending fetch cannot resume against a destroyed activity.
        uiScope.cancel()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.talmelio_menu_page_container, menu)
        optionsMenu = menu
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        if (item.itemId == R.id.talmelio_global_info) {
            // Falls through to super even after showing the dialog, so the item is not reported as
            // consumed here.
            globalDesc?.let { showInfoDialog(it) }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * These base-class callbacks are left empty; the theme is applied once in onCreate and not
     * redone on later changes.
     */
    override fun onDataRefreshed() {
    }

    override fun onThemeSelected(newTheme: Int) {
    }

    override fun onStartupComplete() {
    }

    override fun onThemeApplied() {
    }

    // ─────────────────────────────────────────────
    // Load container
    // ─────────────────────────────────────────────

    private fun loadContainer(containerId: String, startIndex: Int) {
        // Resets to the list-visible state so a load after showErrorState brings the list back.
        findViewById<FrameLayout>(R.id.talmelio_cloud_error_container).run {
            this@PageContainerActivity.findViewById<RecyclerView>(R.id.talmelio_cloud_recycler).visibility = View.VISIBLE
            visibility = View.GONE
        }

        val jobSpace = getJobSpace()

        uiScope.launch {
            // Suspends until the container arrives; on success its value is assumed non-null.
            val result = CloudDBTransport.fetchPageContainer(this@PageContainerActivity, buildVariant, jobSpace, containerId)
            when {
                result.isSuccess -> {
                    handleContainer(result.value!!, startIndex)
                }

                else -> showErrorState()
            }
        }
    }

    private fun handleContainer(container: CloudPageContainer, startIndex: Int) {
        // Two or more pages get a picker, none is an error, and exactly one is shown without any
        // picker.
        if (container.items.size > 1) {
            showPageTabs(container.items, container.tabDisplay, startIndex)
        } else if (container.items.isEmpty()) {
            showErrorState()
        } else {
            showSinglePage(container.items[0])
        }
    }

    // ─────────────────────────────────────────────
    // Show tabs / label
    // ─────────────────────────────────────────────

    private fun showPageTabs(pages: List<CloudPageMeta>, isTab: Boolean, startIndex: Int) {
        // tabDisplay chooses a tab strip whose listener loads the tapped page, otherwise a label
        // that opens a popup menu of page names.
        if (isTab) {
            val names = pages.map { it.name }
            findViewById<TalmelioTabPickerView>(R.id.talmelio_cloud_picker).setTabs(names, startIndex)
            findViewById<TalmelioTabPickerView>(R.id.talmelio_cloud_picker)
                .listener = object : OnTabSelectedListener {
                    override fun onTabSelected(index: Int) {
                        loadPageData(pages[index])
                    }
                }
            findViewById<HorizontalScrollView>(R.id.talmelio_cloud_picker_container).visibility = View.VISIBLE
        } else {
            findViewById<PickerLabel>(R.id.tab_picker).run {
                text = pages[startIndex].name
                setOnClickListener { anchor -> showPageMenu(anchor, pages) }
                visibility = View.VISIBLE
                // The label is disabled until the first page fetch completes; loadPageData
                // re-enables it, which blocks a second menu choice mid-load.
                isEnabled = false
            }
        }
        loadPageData(pages[startIndex])
    }

    fun loadPageData(pageMeta: CloudPageMeta) {
        // Each page load puts the indicator adapter back and hides the error panel before the new
        // fetch.
        findViewById<RecyclerView>(R.id.talmelio_cloud_recycler).run {
            visibility = View.VISIBLE
            this@PageContainerActivity.findViewById<FrameLayout>(R.id.talmelio_cloud_error_container).visibility = View.GONE
            adapter = IndicatorAdapter()
            requestLayout()
        }

        val jobSpace = getJobSpace()

        val request = ++pageRequest
        uiScope.launch {
            val result = CloudDBTransport.fetchPage(this@PageContainerActivity, buildVariant, jobSpace, pageMeta.id)
            // A superseded result is dropped without re-enabling the label, leaving that to the
            // newer request.
            if (request != pageRequest) return@launch
            // Enabled on both success and failure so the user can pick another page after an
            // error.
            findViewById<PickerLabel>(R.id.tab_picker).isEnabled = true
            if (result.isSuccess) {
                renderPage(result.value!!)
            } else {
                showErrorState()
            }
        }
    }

    private fun showPageMenu(anchor: View, pages: List<CloudPageMeta>) {
        val popup = PopupMenu(this, anchor)
        // Menu items are added by title only, with no ids, so the returned MenuItem objects serve
        // as keys back to their pages.
        val map = mutableMapOf<MenuItem, CloudPageMeta>()
        pages.forEach { meta -> map[popup.menu.add(meta.name)] = meta }
        popup.setOnMenuItemClickListener { clickedItem ->
            if (clickedItem == null) return@setOnMenuItemClickListener false
            // Clicks on items not in the map are ignored but still reported as handled by the true
            // below.
            if (map.containsKey(clickedItem)) {
                val meta = map[clickedItem]!!
                findViewById<PickerLabel>(R.id.tab_picker).run {
                    text = meta.name
                    isEnabled = false

                }
                loadPageData(meta)
            }
            true
        }
        popup.show()
    }

    // ─────────────────────────────────────────────
    // Single page
    // ─────────────────────────────────────────────

    private fun showSinglePage(meta: CloudPageMeta) {
        // A lone page has nothing to choose, so the label is hidden.
        findViewById<PickerLabel>(R.id.tab_picker).visibility = View.GONE
        loadPageData(meta)
    }

    // ─────────────────────────────────────────────
    // Data rendering
    // ─────────────────────────────────────────────

    private fun renderPage(dataPage: CloudPage) {
        // The info text comes from the fetched page before any filtering replaces it.
        updateGlobalDesc(dataPage)
        // isFilterMode already rules out -1, so the default 0 is used only if the extra disappears
        // between the two reads.
        val page = if (isFilterMode) {
            filterToCard(intent.getIntExtra("com.talmelio.cloud.filter_index", 0), dataPage)
        } else dataPage

        // A page with no meta or category falls back to "g", the linear list.
        val cat = page.meta?.cat ?: "g"
        val recycler = findViewById<RecyclerView>(R.id.talmelio_cloud_recycler)
        if (cat == "l") {
            val dateIndex = buildDateIndex(page)
            val cal = Calendar.getInstance()
            // Concatenating the year with the zero-padded 0-based month equals year*100+month,
            // e.g. month index 7 gives year*100+7, the same form as buildDateIndex keys.
            val currentKey = (cal.get(Calendar.YEAR).toString() + String.format(Locale.ENGLISH, "%02d", cal.get(Calendar.MONTH))).toInt()
            val adapter = CloudCardAdapter(intent.getStringExtra("com.talmelio.container.id"), page, isDarkTheme, supportFragmentManager, lifecycle)
            recycler.layoutManager = GridLayoutManager(this, ScreenUtils.getColumnCount(this))
            recycler.adapter = adapter
            // With no cards in the current month the grid stays at the top and the ad position is
            // left to the adapter.
            if (dateIndex.containsKey(currentKey)) {
                val scroll = dateIndex[currentKey]?.second
                if (scroll != null) {
                    scroller?.setTargetPosition(scroll)
                    // The ad goes right after the month's first card, unless that card is last:
                    // with 10 cards, scroll 5 puts the ad at 6, scroll 9 keeps it at 9.
                    adapter.setAdPosition(if (page.cards.size > scroll + 1) scroll + 1 else scroll)
                    val layoutManager = recycler.layoutManager
                    // The scroller snaps its target to the top, so the current month's first card
                    // opens at the head of the grid.
                    layoutManager?.startSmoothScroll(scroller)
                }
            }
            adapter.notifyDataSetChanged()
        } else {
            // Non-list pages get a CardAdapter built on the base URL for this build variant and
            // job space.
            val baseUrl = CloudPaths.buildBaseUrl(buildVariant, getJobSpace())
            val adapter = CardAdapter(baseUrl, page, isDarkTheme, supportFragmentManager, lifecycle)
            recycler.run {
                layoutManager = LinearLayoutManager(this@PageContainerActivity)
                this.adapter = adapter
            }
            adapter.notifyDataSetChanged()

        }
        // Runs after every render, so each page switch requests a fresh ad.
        loadNativeAd()
    }

    // ─────────────────────────────────────────────
    // Native Ad
    // ─────────────────────────────────────────────

    private fun loadNativeAd() {
        // Premium and trial users get no ad request at all.
        if (isPremiumOrTrial) return
        val adLoader = AdLoader.Builder(this, getString(R.string.talmelio_cloud_ad_unit_id))
            .forNativeAd { nativeAd: NativeAd ->
                val recycler = findViewById<RecyclerView>(R.id.talmelio_cloud_recycler)
                val adapter = recycler.adapter
                // The adapter is read when the ad arrives, so it may belong to a later page; only
                // adapters implementing AdPlacement take the ad.
                if (adapter is AdPlacement) {
                    val ad = adapter as AdPlacement
                    ad.setNativeAd(nativeAd)
                    // In the grid the ad row spans all columns; getAdPosition is read on each
                    // lookup, so the span follows later position changes.
                    if (recycler.adapter is CloudCardAdapter) {
                        val layoutManager = recycler.layoutManager as GridLayoutManager
                        // The ad row spans all columns
                        layoutManager.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                            override fun getSpanSize(position: Int): Int {
                                return if (position == ad.getAdPosition()) {
                                    ScreenUtils.getColumnCount(this@PageContainerActivity)
                                } else 1
                            }
                        })
                    }
                    // Only the ad row is refreshed, not the whole list.
                    ad.notifyCardChanged(ad.getAdPosition())
                }
            }
            .withAdListener(object : AdListener() {
                // Both overrides only defer to the base class; a failed ad leaves the list as it
                // is.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                }
            })
            .build()
        adLoader.loadAd(AdRequest.Builder().build())
    }

    // ─────────────────────────────────────────────
    // Helpers
    // ─────────────────────────────────────────────

    private fun updateGlobalDesc(page: CloudPage) {
        // The item shows only when globalInf is true and globalDesc is non-empty, and the same
        // test sets globalDesc, so visibility and content always agree.
        optionsMenu?.findItem(R.id.talmelio_global_info)
            ?.isVisible = page.meta?.globalInf == true && page.meta?.globalDesc != null && (page.meta?.globalDesc?.length?:0) > 0
        globalDesc = if (page.meta?.globalInf == true && page.meta?.globalDesc != null && (page.meta?.globalDesc?.length?:0) > 0) page.meta?.globalDesc else null
    }

    private fun buildDateIndex(dataPage: CloudPage): MutableMap<Int, Pair<String, Int>> {
        // TreeMap keeps the year-month keys in ascending order.
        val map: MutableMap<Int, Pair<String, Int>> = TreeMap()
        if (dataPage.meta?.cat == "l") {
            val cal = Calendar.getInstance()
            var pos = 0
            for (card in dataPage.cards) {
                // Same year*100+month key as currentKey; listIndex.m also indexes monthNames, so
                // it is taken as 0-based like Calendar.MONTH.
                val key = (card.listIndex.y.toString() + String.format(Locale.ENGLISH, "%02d", card.listIndex.m)).toInt()
                val monthName = resources.getStringArray(R.array.monthNames)[card.listIndex.m]
                val label: String = NumberLocalizer.toBengaliDigits(card.listIndex.y) + " " + monthName
                // The first card of each month sets that month's position. In the current month a
                // past first card gives way to the first card from today on.
                if (!map.containsKey(key)) {
                    map.put(key, Pair(label, pos))
                } else if (map.containsKey(key) && card.listIndex.y == cal.get(Calendar.YEAR) && card.listIndex.m == cal.get(Calendar.MONTH) && cal.get(Calendar.DATE) <= card.listIndex.d && dataPage.cards[map[key]!!.second].listIndex.d < cal.get(Calendar.DATE)) {
                    map.put(key, Pair(label, pos))
                }
                pos++
            }
        }
        return map
    }

    private fun getJobSpace(): String {
        var jobspace = getString(R.string.jobspace)
        // An empty resource falls back to the test-space intent extra, and to an empty string if
        // that is absent too.
        if (jobspace.isEmpty()) {
            jobspace = intent.getStringExtra("com.talmelio.cloud.test.space") ?: ""
        }
        return jobspace
    }

    /**
     * Keeps only the card at the given index, with its title; an index past the end gives an empty
     * card list and an empty title.
     */
    private fun filterToCard(index: Int, page: CloudPage): CloudPage {
        var i = 0
        var title = ""
        var cards: List<CloudCard> = ArrayList()
        for (card in page.cards) {
            if (i == index) {
                cards = listOf(card)
                title = card.title
                break
            }
            i++
        }
        return CloudPage(page.id, title, "g", null, cards)

    }

    private fun showInfoDialog(message: String) {
        DelayDialog.show(
            this, DelayDialogConfigs(isDarkTheme, getString(R.string.info), message, getString(R.string.close_asm), false, null, true, true)
            , 400
        )
    }

    private fun showErrorState() {
        findViewById<RecyclerView>(R.id.talmelio_cloud_recycler).visibility = View.GONE
        findViewById<FrameLayout>(R.id.talmelio_cloud_error_container).run {
            visibility = View.VISIBLE
            // Non-premium users get the premium hint appended to the same error message.
            this@PageContainerActivity.findViewById<TalmelioTextView>(R.id.talmelio_cloud_error_text).text = if (PremiumChecker.isPremium(this@PageContainerActivity)) getString(R.string.talmelio_cloud_error_message)
            else getString(R.string.talmelio_cloud_error_message) + getString(R.string.talmelio_cloud_premium_hint)

        }
    }
}
