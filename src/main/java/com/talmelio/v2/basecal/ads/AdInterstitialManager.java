package com.talmelio.v2.basecal.ads;

import android.app.Activity;
import android.content.Context;

import j2.k_2;
import j2.l_2;

/**
 * Holds at most one interstitial; isLoaded turns true once the load callback delivers one.
 */
public class AdInterstitialManager implements AdInterstitial {

    private AdStringProvider stringProvider;
    private t2.a_2 interstitialAd;
    private t2.b_2 loadCallback;
    private boolean loading = false;
    private AdInterstitialListener listener;

    /**
     * Specified stringProvider is used to obtain the interstitial ad unit id.
     * Specified listener is notified of events related to the ad.
     */
    public AdInterstitialManager(AdStringProvider stringProvider, AdInterstitialListener listener) {
        this.listener = listener;
        // The callbacks read the listener field when they run, so a listener set later through
        // setListener gets these events. A null listener is skipped.
        this.loadCallback = new t2.b_2() {
            @Override
            public void a(l_2 adError) {
                super.a(adError);
                loading = false;
                if (AdInterstitialManager.this.listener != null) {
                    AdInterstitialManager.this.listener.onAdFailed(adError.a());
                }
            }

            @Override
            public void b(t2.a_2 interstitialAd) {
                super.b(interstitialAd);
                AdInterstitialManager.this.interstitialAd = interstitialAd;
                if (AdInterstitialManager.this.listener != null) {
                    AdInterstitialManager.this.listener.onAdLoaded();
                }
            }
        };
        this.stringProvider = stringProvider;
    }

    private void loadInterstitial(Context ctx) {
        j2.f_2 request = new j2.f_2.a_2().c();
        // The ad unit id is the provider's string at index 2.
        t2.a_2.a(ctx, stringProvider.getAdString(2), request, this.loadCallback);
    }

    @Override
    public void show(Activity activity) {
        // interstitialAd stays null until the load callback stores one, so check isLoaded() first.
        interstitialAd.d(activity);
    }

    @Override
    public void load(Context ctx) {
        loadInterstitial(ctx);
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    /**
     * Needs a loaded ad, because interstitialAd is dereferenced. The inner callbacks use the
     * listener passed here and do not null-check it.
     */
    @Override
    public void setListener(final AdInterstitialListener listener) {
        this.listener = listener;
        this.interstitialAd.b(new k_2() {
            @Override
            public void b() {
                listener.onAdDismissed();
                super.b();
            }

            @Override
            public void c(j2.a_2 adError) {
                listener.onAdFailed(adError.a());
                super.c(adError);
            }

            @Override
            public void d() {
                super.d();
            }

            @Override
            public void e() {
                super.e();
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return interstitialAd != null;
    }

}
