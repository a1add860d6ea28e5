/*
 * Drives the utility grid screen. Each test opens the activity, advances the main looper 400 ms so
 * the grid is set up, and then either taps cells by feature code or calls onUtilityTap directly.
 * It reads the started intent from the activity's shadow. Taps are built from the grid's
 * cellSpecs, so a code maps to the pixel centre of its cell. The tests cover every code opening
 * its screen, and premium code 90 being opened by a saved purchase value, a stored reward, or a
 * rewarded ad. They also cover code 70 earning a reward through a confirm dialog. Reward counts
 * live in RewardCounter and are set before opening.
 */
package com.talmelio.v5.basecal.activity

import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.widget.Button
import app.settings.SettingsPrefs
import app.tornevel.RewardCounter
import com.google.android.gms.ads.rewarded.RewardedAd
import com.talmelio.v4.basecal.activity.PageContainerActivity
import com.talmelio.v5.basecal.widgets.AppGridView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import res.R
import server.cloud.TestCloud
import server.cloud.TestCloud.texts
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class UtilityActivityTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = TestCloud.setUpApp()

    @After
    fun tearDown() = RewardedAd.setLoadsFail(false)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Opened by the plain intent CalendarActivity sends; the grid is set up 300 ms later. */
    private fun open(): UtilityActivity {
        val activity = Robolectric.buildActivity(UtilityActivity::class.java, Intent(context, UtilityActivity::class.java)).setup().get()
        idle(400)
        return activity
    }

    private fun UtilityActivity.grid() = findViewById<AppGridView>(R.id.app_grid)

    /** An event at the centre of the cell of the code (every code of the array is available for CALBD). */
    private fun UtilityActivity.at(code: Int, action: Int = MotionEvent.ACTION_UP): MotionEvent {
        val pos = resources.getIntArray(R.array.utility_action_mapping).indexOf(code)
        val s = grid().cellSpecs!!
        val x = s.gridPadLeft + (pos % s.colCount) * s.boxWidth + s.boxWidth / 2
        val y = s.gridPadTop + (pos / s.colCount) * (s.boxHeight + 2 * s.textTopPad + s.textSpaceHeight) + s.boxHeight / 2
        return MotionEvent.obtain(0, 0, action, x, y, 0)
    }

    /**
     * Sends a down and then an up at the same point, as a tap, and idles 500 ms. It returns the
     * next started intent, or null when the tap opened nothing.
     */
    private fun UtilityActivity.tap(code: Int): Intent? {
        grid().dispatchTouchEvent(at(code, MotionEvent.ACTION_DOWN))
        grid().dispatchTouchEvent(at(code))
        idle(500)
        return shadowOf(this).nextStartedActivity
    }

    /**
     * Gives the dialog 4.5 s of looper time to appear, then presses its continue button. If no
     * dialog was shown, getLatestDialog is null and the test fails here.
     */
    private fun confirmDialog() {
        idle(4500)
        ShadowDialog.getLatestDialog().findViewById<Button>(app.resources.R.id.bt_continue).performClick()
        idle(100)
    }

    @Test
    fun everyFeatureOfTheGridOpensItsScreen() {
        // Saving 6 under DnRqkxLK makes the grid's premiumUser true, as the purchase test checks,
        // so premium codes open directly.
        SettingsPrefs.saveInt(context, "DnRqkxLK", 6)
        val activity = open()
        // Code 70 is left out because it works through a reward dialog rather than a screen. Each
        // intent is built into its activity to prove it starts. It is recorded as the code, the
        // class name and the largest of the three mode extras, each of which is -1 when absent.
        val opened = activity.resources.getIntArray(R.array.utility_action_mapping).filter { it != 70 }.map { code ->
            activity.onUtilityTap(code)
            val intent = shadowOf(activity).nextStartedActivity
            val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<android.app.Activity>, intent).setup().get()
            "$code " + screen.javaClass.simpleName + listOf(intent.getIntExtra("com.talmelio.calc.date.type", -1),
                intent.getIntExtra("com.appside.talmelio.EXTRAWEATHERMODE", -1), intent.getIntExtra("com.appside.timeline.operation", -1)).max()
        }
        // Follows the array's order. For example, "60 WeatherViewerActivity200" means code 60
        // opened the weather screen with mode 200.
        assertEquals(listOf("20 BDConverterActivity-1", "50 DateCalculatorActivity0", "51 DateCalculatorActivity1",
            "52 DateFromTodayActivity-1", "53 PlaceTimeActivity-1", "21 PageContainerActivity-1", "60 WeatherViewerActivity200",
            "61 WeatherViewerActivity300", "80 AuspiciousTimelineActivity300", "81 AuspiciousTimelineActivity400",
            "82 PageContainerActivity-1", "83 PageContainerActivity-1", "84 PageContainerActivity-1",
            "90 PageContainerActivity-1", "91 PageContainerActivity-1"), opened)
    }

    @Test
    fun aPremiumFeatureIsLockedForAnUnpaidUserWithoutAdOrReward() {
        RewardedAd.setLoadsFail(true)
        val activity = open()
        // With ad loads failing and no purchase or reward, onSingleTap refuses the cell and a full
        // tap starts nothing.
        assertFalse(activity.grid().premiumUser)
        assertFalse(activity.grid().onSingleTap(activity.at(90)))
        assertNull(activity.tap(90))
        // A failed load is tried again 30 s later; a loaded ad offers the feature.
        RewardedAd.setLoadsFail(false)
        // The extra 100 ms beyond the retry gives the repeated load time to finish.
        idle(30_100)
        assertTrue(activity.grid().onSingleTap(activity.at(90)))
    }

    @Test
    fun aStoredRewardOpensAPremiumFeatureAndIsSpent() {
        val server = TestCloud.start()
        try {
            // One stored reward, with the cloud server up so the page has content to load. The tap
            // spends the reward, leaving 0.
            RewardCounter.incrementRewardCount(context)
            val intent = open().tap(90)!!
            assertEquals(PageContainerActivity::class.java.name, intent.component!!.className)
            assertEquals("eclipse", intent.getStringExtra("com.talmelio.container.id"))
            assertEquals(0, RewardCounter.getRewardCount(context))
            val page = Robolectric.buildActivity(PageContainerActivity::class.java, intent).setup().get()
            // The page must show text from the served documents, which proves it loaded from the
            // server.
            TestCloud.idleUntil { texts(page.window.decorView).contains("পূর্ণ চন্দ্রগ্রহণ") }
        } finally {
            server.stop()
        }
    }

    @Test
    fun aWatchedAdEarnsARewardOrOpensAPremiumFeature() {
        val activity = open()
        // Tapping 70 and confirming its dialog earns one reward.
        activity.tap(70)
        confirmDialog()
        assertEquals(1, RewardCounter.getRewardCount(context))
        // The reward is removed again, so the premium tap finds none and goes through the ad
        // dialog. The null return shows nothing starts before confirming.
        RewardCounter.decrementRewardCount(context)
        idle(100)
        assertNull(activity.tap(90))
        confirmDialog()
        assertEquals(PageContainerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The ad path opens the feature without storing a reward, so the count stays 0.
        assertEquals(0, RewardCounter.getRewardCount(context))
    }

    @Test
    fun aPurchaseOpensPremiumFeaturesWithoutSpendingRewards() {
        SettingsPrefs.saveInt(context, "DnRqkxLK", 6)
        RewardCounter.incrementRewardCount(context)
        val activity = open()
        assertTrue(activity.grid().premiumUser)
        assertEquals(PageContainerActivity::class.java.name, activity.tap(90)!!.component!!.className)
        // The purchase opens the feature without spending the stored reward, which stays at 1.
        assertEquals(1, RewardCounter.getRewardCount(context))
    }
}
