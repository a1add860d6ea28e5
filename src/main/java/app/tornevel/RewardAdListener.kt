/*
 * RewardCounter.loadRewardAd passes its load callback's result straight through to exactly one of
 * these two methods.
 */
package app.tornevel

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd

/**
 * Told the outcome of RewardCounter.loadRewardAd.
 */
interface RewardAdListener {
    fun onAdFailedToLoad(error: LoadAdError)
    fun onAdLoaded(ad: RewardedAd)
}
