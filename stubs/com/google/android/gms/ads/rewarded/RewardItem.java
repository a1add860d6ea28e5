// Stand-in for Google Mobile Ads' RewardItem (see RewardedAd): the reward the user earned.
package com.google.android.gms.ads.rewarded;

/**
 * This interface has no getAmount or getType here, unlike the SDK.
 */
public interface RewardItem {
}
