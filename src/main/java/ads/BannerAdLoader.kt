/*
 * Shows a banner inside a holder view from AdMob, Facebook, or one network with the other as
 * fallback, chosen by an integer strategy. showBanner builds an AdCallback for the chosen strategy
 * and passes it to one of the two private loaders. Each loader finds its view inside the holder
 * and starts the request. It then reports through hideAd on success or logAdFailure on failure.
 * For strategies 0 and 1 the failure callback starts the other network with a second callback, so
 * at most one fallback happens per showBanner call. The class is an eagerly created singleton
 * reached through getInstance.
 */
package ads

import adrequest.AdRequestHelper
import app.core.FirebaseHelper
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.google.android.gms.ads.AdView
import com.talmelio.v2.basecal.ads.AdCallback
import com.google.android.gms.ads.AdListener as AdMobAdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import app.resources.ResourceIds
import app.resources.ViewIds

/**
 * Loads AdMob and Facebook banners, falling back from one network to the other depending on the strategy.
 */
class BannerAdLoader private constructor() {
  private fun loadAdMobBanner(context: Context?, view: View, listener: AdCallback) {
    // The AdView is looked up inside the passed holder view, so that layout must contain a view
    // with this id.
    val adMobBannerAd = view.findViewById<AdView>(ViewIds.adMobBanner)
    val builder = AdRequest.Builder()
    // Shared defaults are applied to the builder before build, so every AdMob banner request here
    // carries them.
    AdRequestHelper.applyDefaults(builder)
    val request = builder.build()
    // When onAdLoaded() runs, the placeholder is hidden through hideAd before the AdMob view is made
    // visible.
    adMobBannerAd.adListener = object : AdMobAdListener() {
      override fun onAdLoaded() {
        super.onAdLoaded()
        listener.hideAd()
        adMobBannerAd.visibility = View.VISIBLE
      }

      override fun onAdFailedToLoad(error: LoadAdError) {
        listener.logAdFailure()
      }
    }
    // An exception from loadAd is dropped without calling logAdFailure, so it does not start the
    // fallback chain in showBanner.
    try {
      adMobBannerAd.loadAd(request)
    } catch (ignored: Exception) {
    }
  }

  private fun loadFacebookBanner(context: Context, view: View, listener: AdCallback) {
    val adHolder = view.findViewById<LinearLayout>(ViewIds.facebookBannerHolder)
    // A new Facebook AdView is created and added to the holder on every call, with the placement
    // id read from a string resource and a fixed 50-high banner size.
    val adView = com.facebook.ads.AdView(context, context.getString(ResourceIds.facebookPlacementId), AdSize.BANNER_HEIGHT_50)
    adHolder.addView(adView)
    val bannerListener = object : AdListener {
      override fun onError(ad: Ad, adError: AdError) {
        listener.logAdFailure()
      }

      override fun onAdLoaded(ad: Ad) {
        // Only the placeholder is hidden here, because the Facebook view was already added to the
        // holder before loading.
        listener.hideAd()
      }

      override fun onAdClicked(ad: Ad) {
      }

      override fun onLoggingImpression(ad: Ad) {}
    }

    // The listener is attached through the load config, so it must be set here for any success or
    // error to reach the callback.
    adView.loadAd(adView.buildLoadAdConfig().withAdListener(bannerListener).build())
  }

  // Banner Ad will be displayed here
  fun showBanner(context: Context, adHolderView: View, placeHolderView: View, strategy: Int) {
    // Strategy 0 tries AdMob then Facebook, 1 tries Facebook then AdMob, 2 is AdMob only and 3 is
    // Facebook only. Any other value loads nothing and leaves the placeholder visible.
    when (strategy) {
      0 -> {
        val callback = object : AdCallback {
          override fun hideAd() {
            placeHolderView.visibility = View.GONE
          }

          override fun logAdFailure() {
            // The first network's failure is logged before the fallback load starts, so one failed
            // chain can produce two failure events.
            FirebaseHelper.logEvent(context, "SM_MOB_F", null)
            loadFacebookBanner(context, adHolderView, object : AdCallback {
              override fun hideAd() {
                placeHolderView.visibility = View.GONE
                // A fallback success hides the placeholder like a first-try success, but it also
                // logs its own event.
                FirebaseHelper.logEvent(context, "SM_MADFB_S", null)
              }

              override fun logAdFailure() {
                FirebaseHelper.logEvent(context, "SM_MADFB_F", null)
              }
            })
          }
        }
        loadAdMobBanner(context, adHolderView, callback)
      }
      1 -> {
        val callback = object : AdCallback {
          override fun hideAd() {
            placeHolderView.visibility = View.GONE
          }

          override fun logAdFailure() {
            FirebaseHelper.logEvent(context, "SM_FB_F", null)
            loadAdMobBanner(context, adHolderView, object : AdCallback {
              override fun hideAd() {
                placeHolderView.visibility = View.GONE
                FirebaseHelper.logEvent(context, "SM_MADMOB_S", null)
              }

              override fun logAdFailure() {
                FirebaseHelper.logEvent(context, "SM_MADMOB_F", null)
              }
            })
          }
        }
        loadFacebookBanner(context, adHolderView, callback)
      }
      2 -> {
        val callback = object : AdCallback {
          override fun hideAd() {
            placeHolderView.visibility = View.GONE
          }

          override fun logAdFailure() {
            FirebaseHelper.logEvent(context, "SM_MOB_F", null)
          }
        }
        loadAdMobBanner(context, adHolderView, callback)
      }
      3 -> {
        val callback = object : AdCallback {
          override fun hideAd() {
            placeHolderView.visibility = View.GONE
          }

          override fun logAdFailure() {
            FirebaseHelper.logEvent(context, "SM_FB_F", null)
          }
        }
        loadFacebookBanner(context, adHolderView, callback)
      }
    }
  }

  companion object {
    private val instance = BannerAdLoader()

    fun getInstance(): BannerAdLoader {
      return instance
    }
  }
}
