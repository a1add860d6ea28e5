// Stand-in for Google Mobile Ads' banner view (play-services-ads is a sign-in/ad service that is not
// rebuilt here). A plain view: loading reports a load to the listener on the main thread, or a
// failure while a test has called AdView.setLoadsFail(true).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static boolean loadsFail;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** For tests: makes the loads that follow fail. */
    public static void setLoadsFail(boolean fail) {
        loadsFail = fail;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * No ad size or ad unit id has to be set before a load here, unlike the SDK, which throws
     * IllegalStateException when they are unset.
     */
    public void loadAd(AdRequest request) {
        final boolean fail = loadsFail;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) return;
            if (fail) {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill", "com.google.android.gms.ads"));
            } else {
                adListener.onAdLoaded();
            }
        });
    }
}
