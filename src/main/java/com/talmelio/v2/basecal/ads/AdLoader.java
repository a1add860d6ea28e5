package com.talmelio.v2.basecal.ads;

import android.content.Context;
import android.view.View;

import com.google.android.gms.ads.AdView;

import adconfig.AdRequestConfig;
import app.core.FirebaseHelper;
import j2.c_2;
import j2.f_2;
import app.resources.ViewIds;

/**
 * This class encapsulates the configuration and logic required to load a banner ad
 */
public class AdLoader {

    /**
     * One shared instance, created when the class loads.
     */
    private static AdLoader instance = new AdLoader();

    private AdLoader() {
    }

    public static AdLoader getInstance() {
        return instance;
    }

    /**
     * The view must contain an AdView with id ViewIds.adView, or the cast fails. The listener's
     * l() hides the fallback view and then shows adView.
     */
    private void loadAd(Context ctx, View view, final AdCallback callback) {
        final AdView adView = (AdView) view.findViewById(ViewIds.adView);

        f_2.a_2 builder = new f_2.a_2();
        AdRequestConfig.apply(builder);
        f_2 request = builder.c();
        adView.setAdListener(new c_2() {
            @Override
            public void l() {
                super.l();
                callback.hideAd();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Exceptions here are swallowed, so hideTarget stays visible and adView keeps its current
        // visibility.
        try {
            adView.b(request);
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
