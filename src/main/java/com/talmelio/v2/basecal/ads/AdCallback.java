package com.talmelio.v2.basecal.ads;

/**
 * Actions to perform in relation to the display of a banner ad.
 */
public interface AdCallback {

    /**
     * Hides the view that is shown in place of the ad.
     */
    void hideAd();

    /**
     * Records that an ad could not be loaded.
     */
    void logAdFailure();
}
