// Stand-in for Facebook Audience Network's InterstitialAd (the ad SDK is not rebuilt here). Loading
// reports a load to the config's listener on the main thread, or a failure while a test has called
// InterstitialAd.setLoadsFail(true). It has no screen of its own: show reports, on the main thread,
// that the loaded ad was displayed, counted and dismissed, and the ad is then used up.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private static boolean loadsFail;
    private InterstitialAdListener listener;
    private boolean loaded;

    /**
     * context and placementId are ignored, and nothing is fetched, so any placement loads.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    /** For tests: makes the loads that follow fail. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfig();
    }

    public InterstitialAdShowConfigBuilder buildShowAdConfig() {
        return new ShowConfig();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        listener = ((LoadConfig) config).listener;
        final boolean fail = loadsFail;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !fail;
            if (listener == null) return;
            if (fail) listener.onError(this, AdError.NO_FILL);
            else listener.onAdLoaded(this);
        });
    }

    /**
     * The config is ignored, and the callbacks go to the listener of the last loadAd. The SDK's
     * dismissal waits for the user to close the ad, while here it follows at once and onAdClicked
     * never comes.
     */
    public boolean show(InterstitialShowAdConfig config) {
        if (!loaded) return false;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public interface InterstitialLoadAdConfig {
    }

    public interface InterstitialShowAdConfig {
    }

    public interface InterstitialAdLoadConfigBuilder {
        InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener);

        InterstitialLoadAdConfig build();
    }

    public interface InterstitialAdShowConfigBuilder {
        InterstitialShowAdConfig build();
    }

    private static class LoadConfig implements InterstitialLoadAdConfig, InterstitialAdLoadConfigBuilder {
        private InterstitialAdListener listener;

        @Override
        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return this;
        }
    }

    private static class ShowConfig implements InterstitialShowAdConfig, InterstitialAdShowConfigBuilder {
        @Override
        public InterstitialShowAdConfig build() {
            return this;
        }
    }
}
