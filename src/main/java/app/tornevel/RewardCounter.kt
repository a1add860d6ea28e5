/*
 * Every counter method reads the stored count afresh, and the methods that change it write back
 * the new value; loadRewardAd only fetches an ad and leaves the count alone.
 */
package app.tornevel

import android.app.Activity
import android.content.Context
import adrequest.AdRequestHelper
import app.resources.R
import app.settings.SettingsPrefs
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * The rewards a user who has not purchased earns by watching rewarded ads, kept in the
 * preferences. Each one opens a premium feature once; the grid's ring shows up to 16.
 */
object RewardCounter {
    private const val KEY_REWARD_COUNT = "utility_reward_count"
    private const val MAX_REWARDS = 16

    fun getRewardCount(context: Context): Int {
        // Zero when nothing has been stored yet, so a new install starts with no rewards.
        return SettingsPrefs.getIntPrefOrDefault(context, KEY_REWARD_COUNT, 0)
    }

    fun hasRewards(context: Context): Boolean {
        return getRewardCount(context) > 0
    }

    fun canAddReward(context: Context): Boolean {
        // At 16 this turns false; incrementRewardCount has no cap of its own, and only this check
        // compares against MAX_REWARDS.
        return getRewardCount(context) < MAX_REWARDS
    }

    fun incrementRewardCount(context: Context) {
        SettingsPrefs.saveInt(context, KEY_REWARD_COUNT, getRewardCount(context) + 1)
    }

    fun decrementRewardCount(context: Context) {
        // No floor here: hasRewards is what tells whether a reward is left to spend.
        SettingsPrefs.saveInt(context, KEY_REWARD_COUNT, getRewardCount(context) - 1)
    }

    fun loadRewardAd(activity: Activity, listener: RewardAdListener) {
        val builder = AdRequest.Builder()
        // The builder passes through AdRequestHelper.applyDefaults before build, and the ad unit
        // id comes from the reward_ad_unit_id string.
        AdRequestHelper.applyDefaults(builder)
        RewardedAd.load(activity, activity.getString(R.string.reward_ad_unit_id), builder.build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    listener.onAdLoaded(ad)
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    listener.onAdFailedToLoad(error)
                }
            })
    }
}
