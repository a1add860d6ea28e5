package com.talmelio.v2.basecal.ads;

import android.app.Activity;
import android.content.Context;

/**
 * An interstitial ad, which is loaded first and then shown over an activity.
 * The listener is notified when the ad has finished loading.
 */
public interface AdInterstitial {

    /**
     * Requires a loaded ad; check isLoaded() before calling.
     */
    void show(Activity activity);

    void load(Context ctx);

    boolean isLoading();

    boolean isLoaded();

    void setListener(AdInterstitialListener listener);

}
