/*
 * Shows a grid of utility features and gates the premium ones behind a purchase, a stored reward
 * or a rewarded ad. onCreate builds the toolbar and, 300 ms later, setupGridDelayed fills the grid
 * through a FeatureGate, starts a once-per-second redraw for non-premium users and loads a
 * rewarded ad. Taps go to onUtilityTap, which opens a feature directly, spends a stored reward or
 * shows a DelayDialog whose confirm path plays the ad. The shared rewardedAd field is set on load
 * and cleared after dismissal, then reloaded; the gate reads it, so each change is followed by a
 * grid invalidate.
 */
package com.talmelio.v5.basecal.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.talmelio.v2.basecal.activity.BaseCalActivity
import com.talmelio.v4.basecal.activity.PageContainerActivity
import com.talmelio.v5.basecal.widgets.AppGridView
import app.core.FirebaseHelper
import dialog.DialogManager
import app.tornevel.DelayDialog
import app.tornevel.DelayDialogCallback
import app.tornevel.DelayDialogConfigs
import app.tornevel.FeatureGate
import app.tornevel.FeatureLauncher
import app.tornevel.ProgressListener
import app.tornevel.RewardAdListener
import app.tornevel.RewardCounter
import app.widget2.AppGridAdapter
import app.widget2.TapListener
import premium.PremiumChecker
import res.R
import app.settings.SettingsPrefs

class UtilityActivity : BaseCalActivity() {

    private var toolbar : Toolbar? = null
    private var gridView : AppGridView? = null
    /**
     * Null until onAdLoaded fires and again after each dismissal; FeatureGate.isEnabled and
     * onUtilityTap both check it.
     */
    private var rewardedAd: RewardedAd? = null

    override fun onThemeApplied() {}
    override fun onDataRefreshed() {}
    override fun onThemeSelected(index: Int) {
        // No action required
    }
    override fun onStartupComplete() {}

    /**
     * Reposts itself every 1000 ms so the grid redraws and asks the gate again as ad and reward
     * state change. isPremium is checked on each tick, so the loop ends once it turns true, or if
     * gridView is null.
     */
    private fun scheduleRefresh() {
        if (!PremiumChecker.isPremium(this)) {
            gridView?.postDelayed({
                gridView?.postInvalidate()
                scheduleRefresh()
            }, 1000)
        }
    }

    private fun setupGridDelayed() {
        val allFeatures = isPremiumOrTrial()

        val fullMappings = resources.getIntArray(R.array.utility_action_mapping)
        // Keeps the resource order and drops mappings FeatureLauncher reports as unavailable.
        val premiumMappings = filterEnabledMappings(fullMappings)

        gridView?.tapListener = object : TapListener {
            override fun onTap(mapping: Int) {
                onUtilityTap(mapping)
            }
        }

        // gridView must have been found in onCreate by now, or the non-null assertion throws.
        gridView!!.premiumUser = isPremiumOrTrial()

        // Eclipse, ekadoshi, new/full moon, snan jatra, holiday and tide pages
        val premiumActions = listOf<Int>(90, 82, 83, 84, 21, 91)
        val gate = object : FeatureGate {
            override fun accepts(mapping: Int): Boolean {
                return isPremiumAction(mapping)
            }

            override fun isEnabled(mapping: Int): Boolean {

                // Default items are the "watch an ad for a reward" tiles, enabled only when an ad
                // is loaded and RewardCounter allows another reward.
                val isDefault = FeatureLauncher.isDefaultItem(mapping)
                if (isDefault) {
                    return rewardedAd != null && RewardCounter.canAddReward(this@UtilityActivity)
                }

                // For users who are neither premium nor on trial, a premium action is usable with
                // a loaded ad or a stored reward. For example, mapping 90 with no ad and no reward
                // shows as disabled.
                if(!isPremiumOrTrial() && accepts(mapping)) {
                    return rewardedAd != null || RewardCounter.hasRewards(this@UtilityActivity)
                } else if(premiumActions.contains(mapping)){
                    return PremiumChecker.isPremium(this@UtilityActivity)
                }
                return true
            }

        }
        val adapter = AppGridAdapter(premiumMappings.size,
            premiumMappings.toIntArray(),
            gate)
        gridView?.setAdapter(adapter)
        // Started after the adapter is set so the first redraws already use this gate.
        scheduleRefresh()
        // Try to load a rewarded ad if not purchased
        loadRewardedAd()
    }

    private fun filterEnabledMappings(fullMappings: IntArray): Array<Int> {
        return fullMappings.filter { mapping ->
            FeatureLauncher.isAvailable(this, mapping)
        }.toTypedArray()
    }

    // Whether the mapping is a premium action: the remote comma separated list if set, else the built-in one
    private fun isPremiumAction(map : Int): Boolean {

        val idMap = FirebaseHelper.getString("is_premium_action")
        if (!idMap.isNullOrEmpty()) {
            // Only a value containing a comma is used, and entries are compared as raw strings.
            // "90, 82" matches 90 but not 82, because the second entry is " 82". A single id with
            // no comma falls back to FeatureLauncher.accepts.
            if (idMap.contains(",")) {
                val aRes = idMap.split(",")
                if (aRes.isNotEmpty()) {
                    return aRes.contains(map.toString())
                }
            }
        }
        return FeatureLauncher.accepts(map)
    }


    private fun loadRewardedAd() {
        // Purchased users never load ads, so their default tiles stay disabled.
        if(isPurchased()) return

        RewardCounter.loadRewardAd(this, object : RewardAdListener {
            override fun onAdFailedToLoad(error: LoadAdError) {
                // On failure it retries every 30 seconds on the main looper, with no limit on
                // attempts, until an ad loads or the user has purchased.
                Handler(Looper.getMainLooper()).postDelayed({
                    loadRewardedAd()
                }, 30 * 1000)

            }

            override fun onAdLoaded(ad: RewardedAd) {
                rewardedAd = ad
                // Redraws so tiles that depend on rewardedAd become enabled.
                gridView?.postInvalidate()
            }
        })
    }

    private fun launchContainer(mapping: Int, containerId: Int, tag: String) {
        // The string resource's value serves as the remote config key, and the fetched id goes to
        // PageContainerActivity together with the feature title.
        val id =  FirebaseHelper.getString(getString(containerId))
        DialogManager.getInstance().trackEvent(this, tag,"")
        val intent = Intent(this, PageContainerActivity::class.java)
        intent.putExtra("com.talmelio.container.id", id)
        intent.putExtra("com.talmelio.container.title", FeatureLauncher.getTitle(mapping,this))
        startActivity(intent)
    }

    /**
     * Confirming the dialog plays the opt-in ad, which banks a reward instead of opening a
     * feature.
     */
    class RewardCancelListener(private val activity : UtilityActivity)  : DelayDialogCallback {
        override fun onCancel() {
            FirebaseHelper.logEvent(activity, "REWARD_CANCEL")
        }

        override fun onConfirm(inTime: Boolean) {
            activity.onOptInReward()
        }
    }
    /**
     * Confirming the dialog plays the ad and then opens the tapped mapping through showRewardAd.
     */
    class RewardInTimeListener(private val activity : UtilityActivity,private val mapping: Int,private val listener: ProgressListener)  : DelayDialogCallback {
        override fun onCancel() {
            FirebaseHelper.logEvent(activity, "REWARD_INTIME_CANCEL")
        }

        override fun onConfirm(inTime: Boolean) {
            activity.showRewardAd(mapping, listener)
        }
    }


    fun onUtilityTap(feature : Int)
    {
        val listener = object : ProgressListener {
            // isDone reports true for exactly the mappings handled in onProgress.
            private val requiredTapCounts = listOf<Int>(90, 82, 83, 84, 21, 91)
            override fun onProgress(mapping: Int) {
                // Any other mapping is ignored here.
                when (mapping) {
                    90 -> launchContainer(mapping,R.string.web_mapping_eclipse,"VIEW_UTILITY_ECLIPSE")
                    21 -> launchContainer(mapping,R.string.web_container_holiday,"VIEW_HOLIDAY_PAGE")
                    91 -> launchContainer(mapping,R.string.web_container_routine,"VIEW_TIDE_PAGE")
                    82 -> {
                        // The Drik or Surya container is picked from SettingsPrefs, and the same
                        // choice is made for 83 and 84.
                        val vidx = if (SettingsPrefs.isDrikSystem(this@UtilityActivity)) R.string.web_container_ekadoshi_drik else R.string.web_container_ekadoshi_surya
                        launchContainer(mapping,vidx,"VIEW_UTILITY_EKADOSHI")
                    }
                    83 -> {
                        val vidx = if (SettingsPrefs.isDrikSystem(this@UtilityActivity)) R.string.web_container_fullmoon_drik else R.string.web_container_fullmoon_surya
                        launchContainer(mapping,vidx,"VIEW_UTILITY_NEWFULLMOON")
                    }
                    84 -> {
                        val vidx = if (SettingsPrefs.isDrikSystem(this@UtilityActivity)) R.string.web_container_snanjatra_drik else R.string.web_container_snanjatra_surya
                        launchContainer(mapping,vidx,"VIEW_UTILITY_SNANJATRA")
                    }
                }
            }

            override fun isDone(mapping: Int): Boolean {
                return requiredTapCounts.contains(mapping)
            }
        }

        // Default tiles only offer the dialog when another reward can be added; otherwise the tap
        // just logs.
        if(FeatureLauncher.isDefaultItem(feature)) {
            FirebaseHelper.logEvent(this, "UTILITY_REWARD_TAP")
            if (RewardCounter.canAddReward(this)) {
                DelayDialog.show(this, DelayDialogConfigs(darkTheme, getString(R.string.reward_title),
                    getString(R.string.reward_message), getString(R.string.reward_watch), false, RewardCancelListener(this)))
            }

        } else {
            if (!isPurchased()) {
                // check if name is in premium list
                if (isPremiumAction(feature)) {
                    FirebaseHelper.logEvent(this, "UTILITY_PREMIUM_ACT_TAP")
                    // Without a stored reward the feature opens only once the rewarded ad has been watched.
                    if (!RewardCounter.hasRewards(this)) {
                        // With no ad loaded, the tap does nothing past logging and returns without
                        // opening the feature.
                        rewardedAd?.let {
                            DelayDialog.show(this, DelayDialogConfigs(darkTheme, getString(R.string.reward_premium_title),
                                getString(R.string.reward_premium_message), getString(R.string.reward_watch), false, RewardInTimeListener(this, feature, listener)))
                        }
                        return
                    }
                    // Each opening of a premium action costs one stored reward, so 2 rewards
                    // become 1 after this tap.
                    RewardCounter.decrementRewardCount(this)
                }
            }
            // Purchased users and features outside the premium list open directly.
            FeatureLauncher.open(feature,this, listener)
        }
    }

    private fun showRewardAd(mapping : Int,listener: ProgressListener) {
        // The lambda runs when the user earns the reward, and only then is the dismissal callback
        // attached. If the ad is closed before that, the feature doesn't open and rewardedAd is
        // not cleared.
        rewardedAd?.show(this) {
            rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    // Cleared before reloading so the gate disables ad-backed tiles until a new ad
                    // arrives.
                    rewardedAd = null
                    FeatureLauncher.open(mapping,this@UtilityActivity,listener)
                    gridView?.postInvalidate()
                    loadRewardedAd()
                    FirebaseHelper.logEvent(this@UtilityActivity, "UTIL_PREMIUM_ACTION_USING_REWARD")
                }
            })
        }
    }

    private fun onOptInReward()
    {
        FirebaseHelper.logEvent(this, "REWARD_OPT_IN")
        rewardedAd?.show(this) {
            // The reward is counted when it is earned, before the ad is dismissed.
            RewardCounter.incrementRewardCount(this)
            FirebaseHelper.logEvent(this, "UTIL_PREIUM_POINTS_REWARDED")
            rewardedAd?.setFullScreenContentCallback(object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent()
                    rewardedAd = null
                    gridView?.postInvalidate()
                    loadRewardedAd()
                }
            })
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyThemeBars()

        // Must follow super.onCreate and precede setContentView so the enter animation and theme
        // apply to this page.
        overridePendingTransition(R.anim.page_enter,R.anim.page_exit)
        setTheme(getThemeColor())

        setContentView(R.layout.activity_utility)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.title = ""
        this.title = ""
        toolbar?.title = getString(R.string.nav_utility)

        gridView = findViewById(R.id.app_grid)

        // Grid setup is deferred 300 ms after layout, so taps before then do nothing.
        toolbar?.postDelayed({
            setupGridDelayed()
        }, 300)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    companion object
}
