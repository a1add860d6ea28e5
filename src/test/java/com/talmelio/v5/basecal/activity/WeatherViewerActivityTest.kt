/*
 * Tests the weather screen for a saved city against a local weather server built from
 * remote-config parameters and a places file. Setup installs the Firebase provider, reports an
 * internet-capable active network, loads remote config defaults and saves city_chattogram as the
 * city. Each test opens the screen in mode 200 and polls the main looper until a condition holds,
 * with a 10 s limit. Texts are collected from TextViews and from strings that other views draw, so
 * numbers painted by cards count too. The cache tests rewrite the single file in cache/weather as
 * CacheFunctionResponse JSON, then check the server's request count.
 */
package com.talmelio.v5.basecal.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.core.FirebaseHelper
import app.crypto.CacheFunctionResponse
import app.res.XmlRes
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.DbResourceIds
import app.ui.NumberLocalizer
import com.google.firebase.provider.FirebaseInitProvider
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import server.weather.WeatherServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WeatherViewerActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Nullable so that stopServer stops a server only when a test started one; the server-down
     * test never does.
     */
    private var server: WeatherServer? = null
    private val unavailable get() = app.getString(ResourceIds.weatherUnavailable)

    @Before
    fun savedCity() {
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // The active network is given the internet capability, so the screen sees the device as
        // online and a failure comes from the request itself.
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(XmlRes.remote_config_defaults)
        // commit writes synchronously, so the city is stored before any test opens the screen.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(DbResourceIds.KEY_CITY), "city_chattogram").commit()
    }

    @After
    fun stopServer() {
        server?.stop()
    }

    /**
     * Reads weather_params through FirebaseHelper after savedCity has set the defaults. The server
     * is kept in server so that stopServer can stop it.
     */
    private fun startServer() = WeatherServer(
        FirebaseHelper.getString("weather_params"),
        File(javaClass.getResource("/weather/places.json")!!.toURI())
    ).also { it.start(); server = it }

    /**
     * Expected numbers go through the same localizer as the screen, so the strings match its
     * digits. For example, f(4.6f) is formatted with %.1f.
     */
    private fun d(n: Int) = NumberLocalizer.toLocalizedDigits(n, app)
    private fun f(x: Float) = NumberLocalizer.formatLocalizedFloat(x, "%.1f", app)
    /**
     * Null when the directory is missing, empty or holds more than one file. The cache tests'
     * waits therefore end only when exactly one entry exists.
     */
    private fun cacheFile() = File(app.cacheDir, "weather").listFiles()?.singleOrNull()
    /**
     * Loaded means the forecast container's second child has been laid out with a height above 0;
     * before that it is absent or has height 0.
     */
    private fun loaded(a: WeatherViewerActivity) =
        (a.findViewById<ViewGroup>(ViewIds.forecastContainer).getChildAt(1)?.height ?: 0) > 0

    /** Opens the screen as FeatureLauncher does for the saved city (code 60), until done. */
    private fun open(done: (WeatherViewerActivity) -> Boolean): WeatherViewerActivity {
        val intent = Intent(app, WeatherViewerActivity::class.java)
            .putExtra("com.appside.talmelio.EXTRAWEATHERMODE", 200)
        val activity = Robolectric.buildActivity(WeatherViewerActivity::class.java, intent).setup().get()
        val end = System.currentTimeMillis() + 10_000
        // Each round sleeps 20 ms for background work and then advances the looper 20 ms. It fails
        // with "timed out" after 10 s of wall time.
        while (!done(activity)) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        return activity
    }

    /** The texts on the screen: of text views, and those the cards draw. */
    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView) out += v.text.toString()
        // Groups are only walked. Leaf views with a size are drawn onto a throwaway bitmap canvas
        // whose drawText records each string. Only the drawText(String, Float, Float, Paint)
        // overload is captured.
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        else if (v.width > 0 && v.height > 0) v.draw(object : Canvas(Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                out += text
            }
        })
        return out
    }

    @Test
    fun savedCityShowsTheServersWeatherOnTheCards() {
        val server = startServer()
        val shown = texts(open(::loaded).window.decorView)
        val expected = listOf(
            "Chattogram", " ${d(29)}°", "Light rain", "Min⇣ ${d(26)}°  Max⇡ ${d(32)}°", d(78),
            "${f(4.6f)} m/s", f(6f), d(1006), " ${d(28)}°", " ${d(27)}°", "Max ${d(32)}°", "Min ${d(25)}°"
        )
        assertTrue("$shown", shown.containsAll(expected))
        // One request shows that the first open fetched exactly once.
        assertEquals(1, server.getRequestCount())
    }

    @Test
    fun openedAgainWithin30MinutesItIsServedFromTheCache() {
        val server = startServer()
        // The first open waits only for the cache file. The second must be drawn from that file,
        // since the request count stays at 1.
        open { cacheFile() != null }
        val again = open(::loaded)
        assertTrue(texts(again.window.decorView).contains(d(78)))
        assertEquals(1, server.getRequestCount())
    }

    @Test
    fun withTheServerDownTheCardsShowTheError() {
        // No server is started, so the wait ends when Error:3234 appears on screen.
        val shown = texts(open { texts(it.window.decorView).contains("Error:3234") }.window.decorView)
        // the main card's message and the snackbar's
        assertEquals(2, shown.count { it == unavailable })
    }

    @Test
    fun aCacheEntry30MinutesOldIsFetchedAgain() {
        val server = startServer()
        open { cacheFile() != null }
        val entry = Gson().fromJson(cacheFile()!!.readText(), CacheFunctionResponse::class.java)
        // Subtracts 30 × 60 × 1000 = 1 800 000 ms from meta. With that change, the next open
        // fetches again and the count reaches 2.
        cacheFile()!!.writeText(Gson().toJson(entry.copy(meta = entry.meta - 30 * 60 * 1000)))
        open(::loaded)
        assertEquals(2, server.getRequestCount())
    }

    @Test
    fun aCachedAnswerThatDoesNotDecryptIsAnErrorWithoutFetching() {
        val server = startServer()
        open { cacheFile() != null }
        val entry = Gson().fromJson(cacheFile()!!.readText(), CacheFunctionResponse::class.java)
        // Replaces the stored response with text the screen cannot decrypt. It then shows
        // Error:3233 without a new request, so the count stays 1.
        cacheFile()!!.writeText(Gson().toJson(entry.copy(response = "bm90IGVuY3J5cHRlZA==")))
        open { texts(it.window.decorView).contains("Error:3233") }
        assertEquals(1, server.getRequestCount())
    }
}
