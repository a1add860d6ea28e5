/*
 * Wraps a single Facebook interstitial behind the AdInterstitial interface. Construction creates
 * the ad with the provider's first id and builds a load config. That config's listener clears the
 * loading flag and forwards load, failure and dismissal events through internalCallback to the
 * most recently set listener. Callers call load, poll isLoading, isLoaded or canShow, and then
 * call show. Events that arrive before any setListener call are dropped by the null-safe
 * forwarding.
 */
package ads

import app.core.FirebaseHelper
import android.app.Activity
import android.content.Context
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener
import com.talmelio.v2.basecal.ads.AdInterstitial
import com.talmelio.v2.basecal.ads.AdInterstitialListener
import com.talmelio.v2.basecal.ads.AdStringProvider

/**
 * Facebook interstitial wrapper.
 */
class InterstitialAdManager(context: Context, idLoader: AdStringProvider, strategy: Int) : AdInterstitial {

  private var strategy: Int = 3

  init {
    this.strategy = strategy
  }

  private val interstitialAd: InterstitialAd = createInterstitialAd(context, idLoader)
  private val showConfig: InterstitialAd.InterstitialShowAdConfig = interstitialAd.buildShowAdConfig().build()
  /**
   * These callbacks read loading and internalCallback, which are declared further down. They only
   * run after load() is called, which happens once construction is complete.
   */
  private val loadConfig: InterstitialAd.InterstitialLoadAdConfig = interstitialAd.buildLoadAdConfig().withAdListener(object : InterstitialAdListener {
    override fun onError(ad: Ad, error: AdError) {
      // Both error and success clear the flag, so isLoading is true only while a request is in
      // flight.
      loading = false
      internalCallback.onAdFailed(error.errorCode)
    }

    override fun onAdLoaded(ad: Ad) {
      loading = false
      internalCallback.onAdLoaded()
    }

    override fun onAdClicked(ad: Ad) {
    }

    override fun onLoggingImpression(ad: Ad) {}
    override fun onInterstitialDisplayed(ad: Ad) {}
    override fun onInterstitialDismissed(ad: Ad) {
      internalCallback.onAdDismissed()
    }
  }).build()
  private var listener: AdInterstitialListener? = null
  private var loading = false

  /**
   * This indirection lets setListener add or replace the listener after loadConfig has been built.
   */
  private val internalCallback: AdInterstitialListener = object : AdInterstitialListener {
    override fun onAdLoaded() {
      listener?.onAdLoaded()
    }

    override fun onAdDismissed() {
      listener?.onAdDismissed()
    }

    override fun onAdFailed(errorCode: Int) {
      listener?.onAdFailed(errorCode)
    }
  }

  private val isFacebookLoaded: Boolean get() = interstitialAd.isAdLoaded


  private fun createInterstitialAd(context: Context, idProvider: AdStringProvider): InterstitialAd {
    return InterstitialAd(context, idProvider.getAdString(0))
  }

  override fun show(activity: Activity) {
    // When no ad is loaded, show returns silently and no listener event fires.
    if (isFacebookLoaded) {
      interstitialAd.show(interstitialAd.buildShowAdConfig().build())
    }
  }

  override fun load(context: Context) {
    try {
      // The flag is set before loadAd, so a poll made during the request already sees true.
      loading = true
      interstitialAd.loadAd(loadConfig)
    } catch (exception: Exception) {
      FirebaseHelper.logException(exception)
    }
  }

  fun canShow(): Boolean {
    return isFacebookLoaded
  }

  override fun setListener(listener: AdInterstitialListener) {
    this.listener = listener
  }

  override fun isLoading(): Boolean = loading

  override fun isLoaded(): Boolean = isFacebookLoaded
}
