/*
 * Inflates the unified native ad layout and fills it from a Google Mobile Ads NativeAd. Both
 * inflate methods inflate without attaching to the parent, so the caller adds the returned view.
 * bindNativeAd expects that view to be a FrameLayout whose first child is the NativeAdView. It
 * registers each asset view with the NativeAdView, copies each present asset into its view, hides
 * views whose asset is null, and finally attaches the ad.
 */
package app.core

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import app.res.IdRes
import app.res.LayoutRes

object NativeAdBinder {

    fun inflateAdLayout(inflater: LayoutInflater, parent: ViewGroup): View {
        return inflater.inflate(LayoutRes.adUnified, parent, false)
    }

    fun inflateAdLayoutDirect(inflater: LayoutInflater, parent: ViewGroup): View? {
        return inflater.inflate(LayoutRes.adUnified, parent, false)
    }

    fun bindNativeAd(view: View, nativeAd: NativeAd) {
        // This cast throws ClassCastException unless the view is a FrameLayout whose first child
        // is a NativeAdView, so only views from the inflate methods above fit here.
        val adView = (view as FrameLayout).getChildAt(0) as NativeAdView

        // Registering asset views tells the SDK which view shows which asset. Each id must exist
        // in the layout, or the later casts fail on a null view.
        adView.mediaView = adView.findViewById(IdRes.adMedia)
        adView.headlineView = adView.findViewById(IdRes.headline)
        adView.bodyView = adView.findViewById(IdRes.body)
        adView.callToActionView = adView.findViewById(IdRes.callToAction)
        adView.iconView = adView.findViewById(IdRes.icon)
        adView.priceView = adView.findViewById(IdRes.price)
        adView.starRatingView = adView.findViewById(IdRes.starRating)
        adView.storeView = adView.findViewById(IdRes.store)
        adView.advertiserView = adView.findViewById(IdRes.advertiser)

        (adView.headlineView as TextView).text = nativeAd.headline

        // Missing text assets use INVISIBLE, which keeps their space in the layout. A missing icon
        // below uses GONE, which frees its space.
        if (nativeAd.body == null) {
            adView.bodyView?.visibility = View.INVISIBLE
        } else {
            adView.bodyView?.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView?.visibility = View.INVISIBLE
        } else {
            adView.callToActionView?.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        // The icon drawable is set before the view is made visible, so it never shows an empty
        // frame from this call.
        if (nativeAd.icon == null) {
            adView.iconView?.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon?.drawable)
            adView.iconView?.visibility = View.VISIBLE
        }

        if (nativeAd.price == null) {
            adView.priceView?.visibility = View.INVISIBLE
        } else {
            adView.priceView?.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView?.visibility = View.INVISIBLE
        } else {
            adView.storeView?.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }

        // starRating is a Double converted to Float for the RatingBar, so 4.5 shows as 4.5 stars.
        // The 0 fallback applies only if the second read is null.
        if (nativeAd.starRating == null) {
            adView.starRatingView?.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating?.toFloat() ?: 0f
            adView.starRatingView?.visibility = View.VISIBLE
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView?.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView?.visibility = View.VISIBLE
        }

        // Attaching the ad last means the SDK sees the registered views already filled and with
        // their final visibility.
        adView.setNativeAd(nativeAd)
    }
}
