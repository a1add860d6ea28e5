/*
 * Shows a screen listing help topics read from a bundled JSON asset. onCreate inflates the layout,
 * colours the toolbar with the theme colour and gives the RecyclerView a vertical layout manager.
 * Each onStart then reads and parses the asset, hides the progress bar and attaches a fresh
 * adapter. The toolbar's up button closes the activity.
 */
package com.talmelio.v4.basecal.activity

import app.cards.HelpTopicAdapter
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.talmelio.v2.basecal.activity.BaseCalActivity
import com.talmelio.v4.basecal.model.HelpTopic
import app.resources.AttrIds
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.ThemeColors

/**
 * Help activity listing the help topics bundled as a JSON asset.
 */
class HelpActivity : BaseCalActivity() {

    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerView? = null

    // Type token for deserializing List<HelpTopic>
    private class TopicListType : TypeToken<List<HelpTopic>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(AttrIds.enterAnim, AttrIds.exitAnim)
        setTheme(themeColor)
        setContentView(LayoutIds.helpActivity)

        // Setup toolbar
        toolbar = findViewById(ViewIds.toolbar)
        val tb = findViewById<Toolbar>(ViewIds.toolbar)
        tb.setBackgroundColor(
            ThemeColors.getInstance().resolveColor(this@HelpActivity, themeColor)
        )
        setSupportActionBar(tb)
        /**
         * supportActionBar is read after setSupportActionBar, so it refers to tb; the ?. calls
         * skip the setup if it is null.
         */
        val bar = supportActionBar
        bar?.setDisplayHomeAsUpEnabled(true)
        bar?.title = getString(ResourceIds.title)
        title = getString(ResourceIds.title)

        // Setup RecyclerView
        recyclerView = findViewById(ViewIds.recyclerView)
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@HelpActivity)
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // remeasuring itself.
            setHasFixedSize(true)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to this screen rereads the asset and replaces the
        // adapter.
        loadTopics()
    }

    /**
     * Parsing runs on the calling thread before the progress bar is hidden.
     */
    private fun loadTopics() {
        // Read help topics from assets/databases/help.json
        val topics = readTopicsFromAssets()

        // Hide progress bar
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar.visibility = View.GONE

        // Show RecyclerView with adapter
        recyclerView?.adapter = HelpTopicAdapter(topics, !isPremiumOrTrial, isDarkTheme)
    }

    private fun readTopicsFromAssets(): List<HelpTopic> {
        // use closes the reader even if readText throws, and any I/O error propagates out of
        // onStart.
        val json = application.assets.open("databases/help.json")
            .bufferedReader().use { it.readText() }
        // The TypeToken subclass keeps the element type, so Gson builds HelpTopic objects rather
        // than generic maps.
        return Gson().fromJson(json, TopicListType().type)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up, enabled in onCreate, finishes this activity instead of navigating to a parent.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * These base-class hooks have empty bodies, so these events cause no work on this screen.
     */
    protected override fun onStartupComplete() {
    }

    protected override fun onDataRefreshed() {
    }

    override fun onThemeApplied() {
    }

    override fun onThemeSelected(lastSelectedTheme: Int) {
    }
}
