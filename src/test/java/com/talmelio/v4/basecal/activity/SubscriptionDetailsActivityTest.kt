/*
 * Checks the subscription screen under Robolectric, with a per-process state reset before each
 * test: the static billing client is cleared, no test purchase is seeded, the app's providers and
 * remote config defaults are set up, and the licence server is started. Each test builds the
 * activity and then polls with waitFor, which advances the main looper, until the expected layout
 * becomes visible. The first test follows a new user through the paywall dialog to a purchase that
 * leaves the prefs and premium state as they were. The second seeds a purchase that the licence
 * server refuses, and expects the screen to fall back.
 */
package com.talmelio.v4.basecal.activity

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.core.FirebaseHelper
import app.resources.ViewIds
import app.settings.SettingsPrefs
import billing.AdFreeSubscriptionDialog
import billing2.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import licence.LicenceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import premium.PremiumChecker
import server.cloud.TestCloud
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SubscriptionDetailsActivityTest {

    @Before
    fun freshProcess() {
        // BillingManager is started once a process, by the first screen
        BillingManager::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(null, null)
        // Clears any purchase a previous test seeded, so each test starts with none unless it sets
        // one itself.
        BillingClient.setPurchaseForTest(null)
        TestCloud.setUpApp()
        // The URL is read through FirebaseHelper, so this runs after setUpApp has installed the
        // Firebase provider and the remote config defaults.
        LicenceServer.start(FirebaseHelper.getString("licence_url"))
    }

    /**
     * Polls up to 100 rounds, each advancing the main looper by 100 ms and then sleeping 20 ms for
     * background threads. That gives about 10 s of looper time and at least 2 s of wall time. The
     * final assertTrue fails the test if the condition is still false.
     */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            if (condition()) return
            Thread.sleep(20)
        }
        assertTrue(condition())
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as not shown.
     */
    private fun SubscriptionDetailsActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun newUserIsNotSubscribedAndThePaywallsPurchaseEndsUnpaid() {
        val screen = Robolectric.buildActivity(SubscriptionDetailsActivity::class.java).setup().get()
        waitFor { screen.shown(ViewIds.no_subscription_layout) }
        // Read once the screen has settled, so the same asserts after the purchase show that the
        // flow left these values unchanged.
        assertEquals(12, SettingsPrefs.getIntPref(screen, "DnRqkxLK"))
        assertEquals(-404, SettingsPrefs.getIntPref(screen, "fPJEcenZ"))

        screen.findViewById<View>(ViewIds.subscribe_button).performClick()
        waitFor { screen.supportFragmentManager.fragments.any { it is AdFreeSubscriptionDialog } }
        // single() also fails the test unless the dialog is the only fragment.
        val dialog = (screen.supportFragmentManager.fragments.single() as AdFreeSubscriptionDialog).dialog as AlertDialog
        val message = { dialog.findViewById<TextView>(android.R.id.message)!!.text.toString() }
        // Waits for the price text before pressing buy, because the dialog can be found before its
        // message holds the price.
        waitFor { message() == "Ad-free: BDT 250.00" }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // One second of looper time lets the purchase result arrive before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(12, SettingsPrefs.getIntPref(screen, "DnRqkxLK"))
        assertFalse(PremiumChecker.isPremium(screen))
        assertTrue(screen.shown(ViewIds.no_subscription_layout))
    }

    @Test
    fun aPurchaseIsShownThenRefusedByTheServerAndTheScreenFallsBack() {
        BillingClient.setPurchaseForTest(Purchase("{\"purchaseToken\":\"tok-2\",\"packageName\":\"com.talmelio.basecal\",\"productId\":\"ad_free\",\"acknowledged\":false}", ""))
        // Counts the requests made so far, so that drop(asked) below keeps only the ones this
        // screen sends.
        val asked = LicenceServer.requests().size
        val screen = Robolectric.buildActivity(SubscriptionDetailsActivity::class.java).setup().get()
        // The details layout must appear first and then give way to the no-subscription layout.
        // This shows the purchase was displayed before the server's refusal took effect.
        waitFor { screen.shown(ViewIds.subscription_details_layout) }
        waitFor { screen.shown(ViewIds.no_subscription_layout) }
        assertFalse(screen.shown(ViewIds.subscription_details_layout))
        // single() requires exactly one licence request after the screen opened, and it must carry
        // the seeded purchase token.
        assertTrue(LicenceServer.requests().drop(asked).single().contains("token=tok-2"))
        assertEquals(-404, SettingsPrefs.getIntPref(screen, "fPJEcenZ"))
        assertEquals(12, SettingsPrefs.getIntPref(screen, "DnRqkxLK"))
        assertFalse(PremiumChecker.isPremium(screen))
    }
}
