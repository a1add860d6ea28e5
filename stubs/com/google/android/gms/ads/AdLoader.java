// Stand-in for Google Mobile Ads' native AdLoader (play-services-ads is not rebuilt here). Loading
// reports, on the main thread, a native ad that carries only a headline to the native-ad listener and
// then onAdLoaded to the ad listener; or a failure while a test has called AdLoader.setLoadsFail(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private static boolean loadsFail;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /** For tests: makes the loads that follow fail. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    /**
     * The request is ignored. Unlike the SDK, a load succeeds or fails only by the static flag,
     * which is read when loadAd is called.
     */
    public void loadAd(AdRequest request) {
        final boolean fail = loadsFail;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(3, "No fill", "com.google.android.gms.ads"));
                }
                return;
            }
            if (nativeListener != null) {
                nativeListener.onNativeAdLoaded(new NativeAd("Test Ad", null, null, null, null, null, null, null));
            }
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * context and adUnitId are ignored, so no ad unit is checked or contacted.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
