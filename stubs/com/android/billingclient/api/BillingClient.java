// Stand-in for Google Play Billing's client (com.android.billingclient:billing, served only from
// Google's own repository and backed by the Play Store app, neither of which is here). It connects
// and answers as Play does for a user who has paid for nothing: no purchases, and a purchase flow
// ends with USER_CANCELED because no payment can be made. It knows the store listing of the app's
// subscription. Only a test's own call to setPurchaseForTest may give it a purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /** The products listed for the app in the store. */
    private static final String[] LISTING = {
            "{\"productId\":\"ad_free\",\"type\":\"subs\",\"price\":\"BDT 250.00\",\"title\":\"Ad-free\"}"
    };
    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Nothing is checked here, while Play Billing's build throws IllegalArgumentException when
         * no listener is set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** For tests only: the purchase the user holds from now on (null: none). */
    public static void setPurchaseForTest(Purchase purchase) {
        purchases.clear();
        if (purchase != null) purchases.add(purchase);
    }

    /**
     * Setup always reports OK on a later turn of the main thread, and onBillingServiceDisconnected
     * is never called here, unlike Play Billing when the service connection drops.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * skuType is ignored here, so every held purchase comes back, while Play Billing returns only
     * purchases of the type asked for.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> held = new ArrayList<>(purchases);
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), held));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String json : LISTING) {
            try {
                SkuDetails details = new SkuDetails(json);
                if (details.getType().equals(params.getSkuType()) && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    /** The store's sheet opens; no payment can be made here, so it closes unpaid. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) code = BillingResponseCode.OK;
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }
}
