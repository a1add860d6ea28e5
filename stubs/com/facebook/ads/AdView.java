// Stand-in for Facebook Audience Network's banner view (the ad SDK is not rebuilt here). A plain
// view: loading reports a load to the config's listener on the main thread, or a failure while a
// test has called AdView.setLoadsFail(true).
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private static boolean loadsFail;
    private boolean loaded;

    /**
     * placementId and adSize are ignored. Unlike the SDK's banner, this view never requests, draws
     * or shows an ad, so onAdClicked and onLoggingImpression are never called.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /** For tests: makes the loads that follow fail. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = ((LoadConfig) config).listener;
        final boolean fail = loadsFail;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !fail;
            if (listener == null) return;
            if (fail) listener.onError(this, AdError.NO_FILL);
            else listener.onAdLoaded(this);
        });
    }

    public interface AdViewLoadConfig {
    }

    public interface AdViewLoadConfigBuilder {
        AdViewLoadConfigBuilder withAdListener(AdListener listener);

        AdViewLoadConfig build();
    }

    private static class LoadConfig implements AdViewLoadConfig, AdViewLoadConfigBuilder {
        private AdListener listener;

        @Override
        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public AdViewLoadConfig build() {
            return this;
        }
    }
}
