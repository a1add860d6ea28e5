/*
 * Exercises the interstitial manager and the banner loader against ad classes whose loads can be
 * made to fail through static switches. The manager gets a function that records each requested
 * unit number and returns a unit name. It also gets a listener that records each callback as text.
 * Each test idles the main looper, where load and show results are delivered, and then compares
 * both lists.
 */
package com.talmelio.v2.basecal.ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import app.resources.ViewIds
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AdInterstitialManagerTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val units = mutableListOf<Int>()
    private val listener = object : AdInterstitialListener {
        override fun onAdLoaded() { events += "loaded" }
        override fun onAdDismissed() { events += "dismissed" }
        override fun onAdFailed(code: Int) { events += "failed $code" }
    }

    /**
     * The fail switches are static, so they are cleared after every test; otherwise a failing-load
     * test would leak into the next one.
     */
    @After
    fun loadsSucceedAgain() {
        InterstitialAd.setLoadsFail(false)
        AdView.setLoadsFail(false)
    }

    private fun manager() = AdInterstitialManager({ units += it; "unit$it" }, listener)

    @Test
    fun anInterstitialLoadsAndIsShown() {
        val manager = manager()
        manager.load(activity)
        ShadowLooper.idleMainLooper()
        assertTrue(manager.isLoaded)
        manager.setListener(listener)
        manager.show(activity)
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("loaded", "dismissed"), events)
        // One load calls the unit function once, for unit 2.
        assertEquals(listOf(2), units)
    }

    @Test
    fun aFailedLoadReportsItsCodeAndLeavesNothingToShow() {
        InterstitialAd.setLoadsFail(true)
        val manager = manager()
        manager.load(activity)
        ShadowLooper.idleMainLooper()
        assertFalse(manager.isLoaded)
        // The failure reaches the listener with code 3 and produces no loaded or dismissed event.
        assertEquals(listOf("failed 3"), events)
    }

    @Test
    fun theAdMobOnlyBannerShowsOrLogsItsFailure() {
        // The AdView starts GONE under ViewIds.adView, so finding it VISIBLE shows the loader
        // revealed it in the holder and hid the placeholder.
        val adView = AdView(activity).apply { id = ViewIds.adView; visibility = View.GONE }
        val holder = FrameLayout(activity).apply { addView(adView) }
        val placeholder = View(activity)
        AdLoader.getInstance().showBanner(activity, holder, placeholder, 0)
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, adView.visibility)
        assertEquals(View.GONE, placeholder.visibility)

        AdView.setLoadsFail(true)
        val other = View(activity)
        AdLoader.getInstance().showBanner(activity, holder, other, 0)
        ShadowLooper.idleMainLooper()
        // With loads failing, the new placeholder stays visible and the last analytics event
        // logged is SM_MOB_F.
        assertEquals(View.VISIBLE, other.visibility)
        assertEquals("SM_MOB_F", FirebaseAnalytics.getInstance(activity).loggedEvents.last().name)
    }
}
