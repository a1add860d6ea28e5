// Stand-in for Google Mobile Ads' InterstitialAd (play-services-ads is not rebuilt here). load reports
// an ad to the callback on the main thread, or a failure while a test has called
// InterstitialAd.setLoadsFail(true). It has no screen of its own: show reports, on the main thread,
// that the ad was shown, counted and closed.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public class InterstitialAd {
    private static boolean loadsFail;
    private FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /** For tests: makes the loads that follow fail. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback loadCallback) {
        // The context, ad unit id and request are ignored here, while the SDK uses them to fetch
        // the ad.
        final boolean fail = loadsFail;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                loadCallback.onAdFailedToLoad(new LoadAdError(3, "No fill", "com.google.android.gms.ads"));
            } else {
                loadCallback.onAdLoaded(new InterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // With no callback set, show does nothing at all here, whereas the SDK still displays
            // the ad.
            if (callback == null) return;
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
            callback.onAdDismissedFullScreenContent();
        });
    }
}
