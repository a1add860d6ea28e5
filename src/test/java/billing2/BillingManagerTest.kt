/*
 * Runs BillingManager's start-up check against a store purchase set on BillingClient and a licence
 * server started from the app config. Each case seeds the two int prefs and the last-verified
 * time, then reads back the prefs, PremiumChecker's answer and the number of requests that reached
 * the server. checks counts calls of the callback given to startBilling, and logins counts
 * requestLogin calls.
 */
package billing2

import android.app.Activity
import app.core.FirebaseHelper
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import licence.LicenceServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import premium.PremiumChecker
import server.cloud.TestCloud

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest {
    /**
     * get() creates the activity without running its lifecycle; it serves only as the Context and
     * as what the contract hands out.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    private var logins = 0
    private var checks = 0
    private val contract = object : ActivityContract {
        override fun getActivity(): Activity = activity
        override fun requestLogin() { logins++ }
    }

    @Before
    fun holdAPurchase() {
        TestCloud.setUpApp()
        LicenceServer.start(FirebaseHelper.getString("licence_url"))
        // Each test starts with this one purchase in the store, and dropIt clears it afterwards.
        // The test that needs no purchase clears it itself.
        BillingClient.setPurchaseForTest(Purchase("{\"purchaseToken\":\"tok-3\",\"packageName\":\"com.talmelio.basecal\",\"productId\":\"ad_free\"}", ""))
    }

    @After
    fun dropIt() = BillingClient.setPurchaseForTest(null)

    /** Sets the stored state, runs the start-up check and gives back [fPJEcenZ, DnRqkxLK, premium, server asked]. */
    private fun check(state: Int?, premium: Int?, verifiedHoursAgo: Long?): List<Any> {
        // A null argument leaves that pref untouched, so values from an earlier call in the same
        // test carry over. verifiedHoursAgo moves the last-verified time that many hours back, at
        // 3_600_000 ms per hour.
        state?.let { SettingsPrefs.saveInt(activity, "fPJEcenZ", it) }
        premium?.let { SettingsPrefs.saveInt(activity, "DnRqkxLK", it) }
        verifiedHoursAgo?.let { SettingsPrefs.saveLong(activity, activity.getString(ResourceIds.lastVerifiedKey), System.currentTimeMillis() - it * 3_600_000) }
        // Both counts are taken before this call, so the returned server count covers only this
        // check.
        val asked = LicenceServer.requests().size
        val before = checks
        BillingManager.startBilling(contract) { checks++ }
        // Idles the main looper up to 50 times and sleeps 20 ms only while the callback has not
        // run. A check that never calls back still returns after about a second.
        repeat(50) { ShadowLooper.idleMainLooper(); if (checks == before) Thread.sleep(20) }
        return listOf(SettingsPrefs.getIntPref(activity, "fPJEcenZ"), SettingsPrefs.getIntPref(activity, "DnRqkxLK"),
            PremiumChecker.isPremium(activity), LicenceServer.requests().size - asked)
    }

    @Test
    fun aVerifiedSubscriptionIsAskedAgainOnlyAfterADayAndTheRefusalEndsPremium() {
        assertEquals(listOf(666, 6, true, 0), check(666, 6, 2))
        // Nulls keep the prefs from the first call, but a check 25 hours old is past a day. The
        // server is asked once, and the result is -404 and 12 with no premium.
        assertEquals(listOf(-404, 12, false, 1), check(null, null, 25))
        assertEquals(2, checks)
    }

    @Test
    fun aPurchaseNeverVerifiedIsNotSentFromTheBackgroundAndMakesNoOnePremium() {
        assertEquals(listOf(-404, -404, false, 0), check(null, null, null))
        assertEquals(0, checks)
    }

    @Test
    fun withinADayTheLocalStatesAreRechecked() {
        assertEquals(listOf(555, 12, false, 0), check(-404, 12, 2))
        assertEquals(listOf(555, 12, false, 0), check(666, 12, 2))
        // Only one of the first two checks called requestLogin; the check that starts from state
        // 555 adds the second.
        assertEquals(1, logins)
        assertEquals(listOf(555, 6, true, 0), check(555, 6, 2))
        assertEquals(2, logins)
    }

    @Test
    fun noSubscriptionInTheStoreEndsPremium() {
        BillingClient.setPurchaseForTest(null)
        assertEquals(listOf(-404, 12, false, 0), check(666, 6, 2))
        assertEquals(1, checks)
    }
}
