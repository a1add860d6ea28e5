/*
 * Robolectric tests of BannerAdLoader.showBanner and InterstitialAdManager, whose ad loads the
 * tests make fail through class-level setLoadsFail switches. Each test owns an activity holding an
 * AdMob view, an empty Facebook holder and a placeholder. show() resets them, runs the loader,
 * drains the main looper and returns only that call's analytics events. The @After method turns
 * every switch off, so a failure set in one test does not carry into the next.
 */
package ads

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.resources.ViewIds
import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.talmelio.v2.basecal.ads.AdInterstitialListener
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
class BannerAdLoaderTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val admob = AdView(activity).apply { id = ViewIds.adMobBanner; visibility = View.GONE }
    private val facebook = LinearLayout(activity).apply { id = ViewIds.facebookBannerHolder }
    private val holder = FrameLayout(activity).apply { addView(admob); addView(facebook) }
    private val placeholder = View(activity)

    init {
        activity.setContentView(LinearLayout(activity).apply { addView(holder); addView(placeholder) })
    }

    @After
    fun loadsSucceedAgain() {
        AdView.setLoadsFail(false)
        com.facebook.ads.AdView.setLoadsFail(false)
        com.facebook.ads.InterstitialAd.setLoadsFail(false)
    }

    /** Shows the banner by [strategy] and returns the analytics events it logged. */
    private fun show(strategy: Int): List<String> {
        // Tests call show repeatedly on the same views, so each run must start from a hidden
        // banner and a visible placeholder.
        admob.visibility = View.GONE
        facebook.removeAllViews()
        placeholder.visibility = View.VISIBLE
        val analytics = FirebaseAnalytics.getInstance(activity)
        // The analytics log keeps growing across calls; dropping the earlier entries leaves only
        // this call's events.
        val before = analytics.loggedEvents.size
        BannerAdLoader.getInstance().showBanner(activity, holder, placeholder, strategy)
        // Ad loads finish in callbacks posted to the main looper; without idling, the assertions
        // would run before any result arrives.
        ShadowLooper.idleMainLooper()
        return analytics.loggedEvents.drop(before).map { it.name }
    }

    /**
     * Casts the first child the loader put in the Facebook holder; with no child this throws,
     * which is why the first test checks childCount first.
     */
    private fun facebookLoaded() = (facebook.getChildAt(0) as com.facebook.ads.AdView).isAdLoaded

    @Test
    fun eachStrategyShowsItsBannerAndHidesThePlaceholder() {
        // Even strategies show AdMob and odd ones Facebook, and a successful load logs no event;
        // for example, strategy 2 leaves AdMob visible and the holder empty.
        for (strategy in 0..3) {
            assertEquals(emptyList<String>(), show(strategy))
            assertEquals(View.GONE, placeholder.visibility)
            assertEquals(strategy % 2 == 0, admob.visibility == View.VISIBLE)
            assertEquals(strategy % 2 == 1, facebook.childCount == 1 && facebookLoaded())
        }
    }

    @Test
    fun aFailedLoadFallsBackOnlyUnderStrategiesZeroAndOne() {
        AdView.setLoadsFail(true)
        // Strategy 0 falls back from a failed AdMob load to Facebook, which succeeds, so the
        // placeholder hides; strategy 2 only logs the failure and keeps the placeholder.
        assertEquals(listOf("SM_MOB_F", "SM_MADFB_S"), show(0))
        assertEquals(View.GONE, placeholder.visibility)
        assertTrue(facebookLoaded())
        assertEquals(listOf("SM_MOB_F"), show(2))
        assertEquals(View.VISIBLE, placeholder.visibility)

        com.facebook.ads.AdView.setLoadsFail(true)
        assertEquals(listOf("SM_MOB_F", "SM_MADFB_F"), show(0))
        assertEquals(View.VISIBLE, placeholder.visibility)

        AdView.setLoadsFail(false)
        // With only Facebook failing, strategy 1 mirrors strategy 0 by falling back to AdMob,
        // while strategy 3 makes no second attempt.
        assertEquals(listOf("SM_FB_F", "SM_MADMOB_S"), show(1))
        assertEquals(View.GONE, placeholder.visibility)
        assertEquals(View.VISIBLE, admob.visibility)
        assertEquals(listOf("SM_FB_F"), show(3))
        assertEquals(View.VISIBLE, placeholder.visibility)
    }

    @Test
    fun theFacebookInterstitialLoadsShowsOnceAndReportsAFailure() {
        val events = mutableListOf<String>()
        val manager = InterstitialAdManager(activity, { "placement$it" }, 3)
        manager.setListener(object : AdInterstitialListener {
            override fun onAdLoaded() { events += "loaded" }
            override fun onAdDismissed() { events += "dismissed" }
            override fun onAdFailed(code: Int) { events += "failed $code" }
        })
        manager.load(activity)
        // load is asynchronous: isLoading stays true until the looper runs the load callback.
        assertTrue(manager.isLoading)
        ShadowLooper.idleMainLooper()
        assertFalse(manager.isLoading)
        assertTrue(manager.isLoaded)
        manager.show(activity)
        ShadowLooper.idleMainLooper()
        assertFalse(manager.isLoaded)

        com.facebook.ads.InterstitialAd.setLoadsFail(true)
        manager.load(activity)
        ShadowLooper.idleMainLooper()
        // The events show exactly one callback per step, in order, and the failed load reports
        // code 1001.
        assertEquals(listOf("loaded", "dismissed", "failed 1001"), events)
    }
}
