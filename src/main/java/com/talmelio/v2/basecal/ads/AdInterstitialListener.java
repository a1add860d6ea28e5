package com.talmelio.v2.basecal.ads;

/**
 * Callback actions invoked on state changes of an interstitial ad.
 */
public interface AdInterstitialListener {

    void onAdLoaded();

    void onAdDismissed();

    /**
     * code comes from the error object passed to the ad callbacks.
     */
    void onAdFailed(int code);

}
