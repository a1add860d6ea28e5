/*
 * Wraps a Google Mobile Ads interstitial behind the AdInterstitial interface. load() requests an
 * ad for the unit id at index 2 of the string provider. The load callback stores the returned ad
 * and tells the listener, or reports the error code on failure. show() displays the stored ad and
 * drops it, so isLoaded() is false until the next successful load. setListener() attaches a
 * full-screen callback to the stored ad, so it must run only after a load has succeeded.
 */
package com.talmelio.v2.basecal.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdInterstitialManager implements AdInterstitial {

    private AdStringProvider stringProvider;
    private InterstitialAd interstitialAd;
    private InterstitialAdLoadCallback loadCallback;
    private boolean loading = false;
    private AdInterstitialListener listener;

    /**
     * Specified stringProvider is used to obtain the interstitial ad unit id.
     * Specified listener is notified of events related to the ad.
     */
    public AdInterstitialManager(AdStringProvider stringProvider, AdInterstitialListener listener) {
        this.listener = listener;
        // This callback is created once and reused for every load. It reaches the listener through
        // the field, so a later setListener call also redirects load results.
        this.loadCallback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                loading = false;
                if (AdInterstitialManager.this.listener != null) {
                    AdInterstitialManager.this.listener.onAdFailed(adError.getCode());
                }
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                AdInterstitialManager.this.interstitialAd = interstitialAd;
                if (AdInterstitialManager.this.listener != null) {
                    AdInterstitialManager.this.listener.onAdLoaded();
                }
            }
        };
        this.stringProvider = stringProvider;
    }

    private void loadInterstitial(Context ctx) {
        AdRequest request = new AdRequest.Builder().build();
        InterstitialAd.load(ctx, stringProvider.getAdString(2), request, this.loadCallback);
    }

    @Override
    public void show(Activity activity) {
        // Requires isLoaded() to be true. Clearing the reference afterwards keeps the same ad from
        // being shown twice.
        interstitialAd.show(activity);
        interstitialAd = null;
    }

    @Override
    public void load(Context ctx) {
        loadInterstitial(ctx);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void setListener(final AdInterstitialListener listener) {
        this.listener = listener;
        // Dismiss and show-failure events go to the listener passed here, captured as a final
        // parameter, not to whatever the field holds later.
        this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                listener.onAdDismissed();
                super.onAdDismissedFullScreenContent();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                listener.onAdFailed(adError.getCode());
                super.onAdFailedToShowFullScreenContent(adError);
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

}
