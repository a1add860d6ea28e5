/*
 * Loads a banner into the AdView found in a given layout and swaps it in for a fallback view once
 * it arrives. One eagerly created instance is shared. showBanner supplies a callback that hides
 * the fallback on success and logs a Firebase event on failure.
 */
package com.talmelio.v2.basecal.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import adrequest.AdRequestHelper;
import app.core.FirebaseHelper;
import app.resources.ViewIds;

/**
 * This class encapsulates the configuration and logic required to load a banner ad
 */
public class AdLoader {

    private static AdLoader instance = new AdLoader();

    private AdLoader() {
    }

    public static AdLoader getInstance() {
        return instance;
    }

    /**
     * The view must contain an AdView with id ViewIds.adView, or the cast fails. The listener's
     * onAdLoaded() hides the fallback view and then shows adView.
     */
    private void loadAd(Context ctx, View view, final AdCallback callback) {
        final AdView adView = view.findViewById(ViewIds.adView);

        AdRequest.Builder builder = new AdRequest.Builder();
        // Shared defaults are applied to the builder before build(), because the built request is
        // what the AdView receives.
        AdRequestHelper.applyDefaults(builder);
        AdRequest request = builder.build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The fallback is hidden just before the AdView is made visible, so the two swap
                // places in one step. On failure nothing changes and the fallback stays shown.
                callback.hideAd();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                callback.logAdFailure();
            }
        });

        try {
            adView.loadAd(request);
        } catch (Exception e) {
        }
    }

    public void showBanner(final Context ctx, View view, final View hideTarget, int cIdx) {
        loadAd(ctx, view, new AdCallback() {
            @Override
            public void hideAd() {
                hideTarget.setVisibility(View.GONE);
            }

            @Override
            public void logAdFailure() {
                FirebaseHelper.INSTANCE.logEvent(ctx, "SM_MOB_F", null);
            }
        });
    }

}
