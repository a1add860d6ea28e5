/*
 * Checks that NativeAdBinder inflates a card whose first child is a NativeAdView, and that it
 * binds a NativeAd's assets into that card. One test loads an ad through AdLoader and checks the
 * ad's registration and the hiding of absent assets. The other binds a hand-built ad that has
 * every asset. JUnit makes a new instance for each test, so each test gets a fresh card.
 */
package app.core

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RatingBar
import android.widget.TextView
import app.res.IdRes
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class NativeAdBinderTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val list = FrameLayout(activity).also { activity.setContentView(it) }
    private val card = NativeAdBinder.inflateAdLayout(LayoutInflater.from(activity), list).also { list.addView(it) }
    /**
     * The cast requires the inflated root to be a FrameLayout wrapping the NativeAdView.
     */
    private val adView = (card as FrameLayout).getChildAt(0) as NativeAdView

    private fun text(id: Int) = card.findViewById<TextView>(id)

    @Test
    fun aLoadedNativeAdIsBoundIntoItsCard() {
        var loaded: NativeAd? = null
        AdLoader.Builder(activity, "unit").forNativeAd { ad ->
            loaded = ad
            NativeAdBinder.bindNativeAd(card, ad)
        }.build().loadAd(AdRequest.Builder().build())
        // The load callback runs on the main looper, so nothing is bound until the looper is
        // idled.
        ShadowLooper.idleMainLooper()

        assertEquals("Test Ad", text(IdRes.headline).text.toString())
        assertSame(loaded, adView.nativeAd)
        assertSame(text(IdRes.headline), adView.headlineView)
        // The loaded ad has only a headline, so body and advertiser turn INVISIBLE and keep their
        // space, while the missing icon is GONE.
        assertEquals(View.INVISIBLE, text(IdRes.body).visibility)
        assertEquals(View.INVISIBLE, text(IdRes.advertiser).visibility)
        assertEquals(View.GONE, card.findViewById<View>(IdRes.icon).visibility)
    }

    @Test
    fun everyAssetTheAdHasIsShown() {
        val icon = ColorDrawable(0)
        // The assertions below fix the argument order: headline, body, call to action, icon,
        // price, store, rating, advertiser.
        NativeAdBinder.bindNativeAd(card, NativeAd("Head", "Body", "Install", NativeAd.Image(icon),
            "Free", "Play", 4.5, "Maker"))
        assertEquals(listOf("Head", "Body", "Free", "Play", "Maker"),
            listOf(IdRes.headline, IdRes.body, IdRes.price, IdRes.store, IdRes.advertiser).map { text(it).text.toString() })
        assertEquals("Install", card.findViewById<Button>(IdRes.callToAction).text.toString())
        // The ad's 4.5 reaches the RatingBar as a float.
        assertEquals(4.5f, card.findViewById<RatingBar>(IdRes.starRating).rating)
        assertEquals(View.VISIBLE, card.findViewById<View>(IdRes.icon).visibility)
        assertEquals(View.VISIBLE, text(IdRes.body).visibility)
    }
}
