/*
 * Runs the purchase helper activity against a local licence server started from TestCloud, with a
 * token and an sku in its intent. The helper sends one request, then shows retry and cancel with
 * the error text and grants no premium. The test then checks that retry sends again only once the
 * device has an internet-capable network. It also checks that cancel records a flag, finishes the
 * helper and starts the app's start screen.
 */
package com.talmelio.basecal

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.TextView
import app.core.FirebaseHelper
import app.resources.ResourceIds
import app.resources.ViewIds
import app.settings.SettingsPrefs
import com.talmelio.v2.basecal.activity.StarterActivity
import licence.LicenceServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import premium.PremiumChecker
import server.cloud.TestCloud
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class EsahcrupHelperTest {

    @Test
    fun theServerRefusesTheTokenSoRetryAndCancelAreOfferedAndNothingIsPremium() {
        TestCloud.setUpApp()
        LicenceServer.start(FirebaseHelper.getString("licence_url"))
        // Requests already on the server are counted first, so that later counts cover only this
        // helper's calls.
        val asked = LicenceServer.requests().size
        val intent = Intent(RuntimeEnvironment.getApplication(), EsahcrupHelper::class.java)
            .putExtra("com.talmelio.p.token", "tok-1").putExtra("com.talmelio.p.sku", "ad_free")
        val helper = Robolectric.buildActivity(EsahcrupHelper::class.java, intent).setup().get()
        val retry = helper.findViewById<View>(ViewIds.retryButton)
        // Polls up to 100 times, 20 ms apart, while retry is hidden; it asserts nothing itself, so
        // the checks after it catch a timeout.
        val waitForRetry = { repeat(100) { if (retry.visibility != View.VISIBLE) { Thread.sleep(20); ShadowLooper.idleMainLooper() } } }
        waitForRetry()

        assertEquals(View.VISIBLE, retry.visibility)
        assertEquals(View.VISIBLE, helper.findViewById<View>(ViewIds.cancelButton).visibility)
        assertEquals(View.GONE, helper.findViewById<View>(ViewIds.progressView).visibility)
        assertEquals(helper.getString(ResourceIds.errorMessage), helper.findViewById<TextView>(ViewIds.statusText).text.toString())
        // The single new request is a form-encoded body whose pairs are compared as a set, so
        // their order does not matter.
        assertTrue(LicenceServer.requests().drop(asked).single().split("&")
            .containsAll(listOf("token=tok-1", "package=com.talmelio.basecal", "sku=ad_free")))
        assertEquals(555, SettingsPrefs.getIntPref(helper, "fPJEcenZ"))
        assertFalse(PremiumChecker.isPremium(helper))

        // a retry asks the server again only while the device is online
        retry.performClick()
        assertEquals(1, LicenceServer.requests().size - asked)
        val cm = helper.getSystemService(ConnectivityManager::class.java)
        // Giving the active network the INTERNET capability is what lets the second click reach
        // the server.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) })
        retry.performClick()
        // Retry hides as soon as it is clicked and comes back after the second reply.
        assertEquals(View.GONE, retry.visibility)
        waitForRetry()
        assertEquals(2, LicenceServer.requests().size - asked)
        assertEquals(View.VISIBLE, retry.visibility)

        helper.findViewById<View>(ViewIds.cancelButton).performClick()
        assertTrue(SettingsPrefs.getBooleanPref(helper, helper.getString(ResourceIds.cancelMessage)))
        assertTrue(helper.isFinishing)
        assertEquals(StarterActivity::class.java.name, shadowOf(helper).nextStartedActivity.component!!.className)
    }
}
