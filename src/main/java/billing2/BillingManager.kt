/*
 * Holds one shared BillingBuddy and drives every purchase check through it. startBilling creates
 * the client and connects, and on a successful connection the purchase history goes to
 * processPurchases. processPurchases sends the first purchase to one of three paths: a login
 * request, a server verification, or a check of locally stored state. Verification and restore
 * send a PurchaseVerifyRequest, and its string response or an HTTP 204 error decides which
 * integers are written under fPJEcenZ and DnRqkxLK. validResponse also saves the time of
 * verification, which checkDailyRetry reads to space out server checks. Most branches finish by
 * running the Runnable passed down from the caller.
 */
package billing2

import android.app.Activity
import androidx.fragment.app.FragmentManager
import app.core.FirebaseHelper
import app.network.DeviceIdProvider
import app.network.PurchaseVerifyRequest
import app.resources.ResourceIds
import app.settings.SettingsPrefs
import billing.AdFreeSubscriptionDialog
import billing.BillingBuddy
import billing.ConnectionCallback
import billing.PurchasesListener
import billing.ResultCallback
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.volley.DefaultRetryPolicy
import com.android.volley.VolleyError
import premium.PremiumChecker

object BillingManager {
        /**
         * Stays null until startBilling runs. Every other member reaches it through safe calls, so
         * until then they do nothing and isReady is false.
         */
        var billingClient: BillingBuddy? = null
            private set

        fun queryPurchases(acknowledge: Boolean,
                           callback : Runnable) {
            // Only acknowledge=true does anything; with false the callback is never run.
            if (acknowledge) {
                billingClient?.runAcknowledgement(callback)
            }
        }

        fun addListener(listener: PurchasesResponseListener) {
            val isReady = isReady
            // The listener goes to queryPurchaseHistory only while the client reports a
            // connection; otherwise it is never called.
            if (isReady) {
                billingClient?.queryPurchaseHistory(listener)
            }
        }

        fun launchPurchaseFlow(
            activity: Activity,
            skuDetails: SkuDetails?
        ) {
            val billingFlowParamsBuilder = BillingFlowParams
                .newBuilder()

            // skuDetails must be non-null, because the !! throws otherwise; SkuDetailsCallback
            // supplies it from the paywall dialog's result.
            val billingFlowParams = billingFlowParamsBuilder
                .setSkuDetails(skuDetails!!)
                .build()

            billingClient?.billingClient?.launchBillingFlow(activity, billingFlowParams)
        }

        fun startBilling(
            activityContract : ActivityContract,
            purchaseCheckCallback: Runnable
        ) {
            // The lambda given to BillingBuddy routes its results through processPurchases with
            // fromUI false, using the same callback as the connection path.
            billingClient = BillingBuddy(PurchaseListener()) { billingResult, purchases ->

                processPurchases(
                        activityContract,
                        billingResult,
                        purchases,
                        false,
                        purchaseCheckCallback
                    )
            }

            // Connecting must follow the assignment above, since connectBilling reaches the client
            // through the field.
            connectBilling(activityContract, purchaseCheckCallback)
        }

        fun processPurchases(
            activityContract : ActivityContract,
            billingResult : BillingResult,
            purchases : List<Purchase>?,
            fromUI : Boolean,
            purchaseCheckCallback: Runnable
        ) {
            val isReady = isReady
            // While the client is disconnected, or when purchases is null, nothing is written and
            // the callback is not run.
            if (isReady) {
                val activity: Activity = activityContract.getActivity()

                if (purchases != null) {
                    // An empty list writes -404 under fPJEcenZ and 12 under DnRqkxLK, the same
                    // pair written by the 204 error path, the empty-token path and the "6"
                    // response.
                    if (purchases.isEmpty()) {
                        SettingsPrefs.saveInt(activityContract.getActivity(),
                            "fPJEcenZ",
                            -404)
                        SettingsPrefs.saveInt(
                            activityContract.getActivity(),
                            "DnRqkxLK",
                            12
                        )
                    } else {
                        // Only the first purchase is examined; the rest of the list is ignored.
                        val purchase = purchases[0]
                        if (!purchase.skus.isEmpty()) {
                            // The callback is handed down the chain instead, so the return skips
                            // the run below.
                            checkDailyRetry(
                                activityContract,
                                purchase,
                                purchase.skus[0]
                            , fromUI, purchaseCheckCallback)
                            return
                        } else {
                            // A purchase with no SKUs writes only DnRqkxLK and leaves fPJEcenZ
                            // unchanged.
                            SettingsPrefs.saveInt(activity, "DnRqkxLK",
                                12)
                        }
                    }
                    purchaseCheckCallback.run()
                }
            }
        }

        fun showPaywall(activity: Activity, mgr : FragmentManager){
            // The dialog reports its SkuDetails to SkuDetailsCallback, which calls
            // launchPurchaseFlow; the client given to the dialog is null if startBilling has not
            // run.
            AdFreeSubscriptionDialog(SkuDetailsCallback(activity)).apply {
                setBillingManager(billingClient)
                this.show(mgr, tag)
            }
        }

        val isReady: Boolean
            get() = billingClient?.isConnected ?: false

        fun restorePurchase(activity: Activity, purchase: Purchase, purchaseCheckCallback : Runnable) {
            // This path uses the purchase's own package name and its first SKU, and sends no
            // premium or token check beforehand.
            val verifyRequest = PurchaseVerifyRequest(
                purchase.purchaseToken,
                purchase.packageName,
                purchase.skus[0],
                { s -> handleRestoreResult(activity, purchase, purchaseCheckCallback, s) },
                { volleyError -> ignoreError(volleyError) }
            )
            // Volley's DefaultRetryPolicy here means a 5000 ms timeout, one retry and a backoff
            // multiplier of 1.0.
            verifyRequest.setRetryPolicy(DefaultRetryPolicy(5000, 1, 1.0f))

            DeviceIdProvider.getInstance(activity).add(verifyRequest)
        }

    private fun handleRestoreResult(
        activity: Activity,
        purchase: Purchase,
        runnable: Runnable,
        s: String?
    ) {
        // Responses "0" and "1" are handled alike and "6" resets the stored pair. Any other
        // string, or null, changes nothing and leaves the callback unrun.
        if ("0" == s) {
            validResponse(activity, purchase, billingClient, runnable)
        } else if ("1" == s) {
            validResponse(activity, purchase, billingClient, runnable)
        }

        if ("6" == s) {
            SettingsPrefs.saveInt(activity, "fPJEcenZ", -404)
            SettingsPrefs.saveInt(activity, "DnRqkxLK", 12)
            runnable.run()
        }
    }

    private fun ignoreError(volleyError: VolleyError?) {
    // errors of the restore request are ignored
    }

    private fun verifyPurchase(
        context : ActivityContract,
        purchase: Purchase,
        productId: String,
        runnable : Runnable
    ) {
        // If PremiumChecker reports the user as not premium, this returns at once: no request is
        // sent and the callback is not run.
        if (!PremiumChecker.isPremium(context.getActivity())) {
            return
        }
        val activity = context.getActivity()
        // The client is captured once, so the response handler keeps this client even if
        // startBilling later replaces the field.
        val billingBudd = billingClient
        if (billingBudd != null) {
            // A null or empty token skips the network and writes the same -404/12 pair that the
            // "6" response writes.
            if (!purchase.purchaseToken.isNullOrEmpty()) {
                val request = PurchaseVerifyRequest(purchase.purchaseToken,
                                                    activity.packageName,
                                                    productId,
                                                    { s -> handleVerifyResult(activity,
                                                        purchase, billingBudd,
                                                        s,runnable)
                                                    })
                                                    { error -> handleVerifyError(activity, error, runnable) }

                request.setRetryPolicy(DefaultRetryPolicy(5000, 1, 1.0f))
                DeviceIdProvider.getInstance(activity).add(request)
            } else {
                SettingsPrefs.saveInt(activity, "fPJEcenZ", -404)
                SettingsPrefs.saveInt(activity, "DnRqkxLK", 12)
                runnable.run()
            }
        }
    }

    private fun handleVerifyError(activity: Activity, volleyError: VolleyError?, runnable : Runnable) {
        try {
            // Only an HTTP 204 reply resets the state. Other failures, including those with no
            // networkResponse, leave the prefs unchanged and the callback unrun.
            if (volleyError?.networkResponse != null && volleyError
                    .networkResponse.statusCode == 204
            ) {
                SettingsPrefs.saveInt(activity, "fPJEcenZ", -404)
                SettingsPrefs.saveInt(activity, "DnRqkxLK", 12)
                runnable.run()
            }
        } catch (ex: Exception) {
            FirebaseHelper.logException(ex)
        }
    }

    private fun handleVerifyResult(
        activity: Activity,
        purchase: Purchase,
        client: BillingBuddy,
        s: String?,
        runnable : Runnable,
    ) {
        if ("0" == s) {
            validResponse(activity, purchase, client, runnable)
        } else if ("1" == s) {
            validResponse(activity, purchase, client, runnable)
        }

        if ("6" == s) {
            SettingsPrefs.saveInt(activity, "fPJEcenZ", -404)
            SettingsPrefs.saveInt(activity, "DnRqkxLK", 12)
            runnable.run()
        }
    }

    private fun validResponse(
        activity: Activity,
        purchase: Purchase,
        client: BillingBuddy?,
        prefunction: Runnable
    ) {
        // The timestamp saved here is what checkDailyRetry reads to decide whether a day has
        // passed.
        SettingsPrefs.saveLong(activity,
            activity.resources.getString(ResourceIds.lastVerifiedKey),
            System.currentTimeMillis())
        // These are the values that checkLocalState looks for (666) and that isBillingPending
        // looks for (6).
        SettingsPrefs.saveInt(activity, "fPJEcenZ", 666)
        SettingsPrefs.saveInt(activity, "DnRqkxLK", 6)
        // For an unacknowledged purchase, the callback goes to runPurchaseAcknowledgement instead
        // of running here. If the client is null, it is not run at all.
        if (!purchase.isAcknowledged) {
            client?.runPurchaseAcknowledgement(purchase, prefunction)
        }else{
            prefunction.run()
        }
    }

    // the purchase is verified with the server at most once a day
    private fun checkDailyRetry(
        context: ActivityContract,
        purchase: Purchase,
        productId: String,
        fromUI: Boolean,
        prefunction: Runnable
    ) {
        // A check started from the UI only asks for a login; this branch never runs the callback.
        if (fromUI) {
            context.requestLogin()
        } else {
            val lastVerified = SettingsPrefs.getLongPref(context.getActivity(),
                    context.getActivity().getString(ResourceIds.lastVerifiedKey))
            val currentDate = System.currentTimeMillis()
            val dif = currentDate - lastVerified
            // Integer division by 86,400,000 ms counts whole days. After 30 hours, 108,000,000 /
            // 86,400,000 = 1 and verification runs; after 23 hours the result is 0 and the local
            // state is checked instead.
            val daysDif = (dif / (1000 * 60 * 60 * 24)).toInt()
            if (daysDif >= 1) {
                verifyPurchase(
                    context,
                    purchase,
                    productId,
                    prefunction                )
            } else {
                checkLocalState(context, prefunction)
            }
        }
    }

    private fun checkLocalState(context: ActivityContract, prefunction: Runnable) {
        // Only -404 and 666 run the callback. -404 turns into 555, so any other stored value, such
        // as 555, reaches only the login check at the end.
        val localState = SettingsPrefs.getIntPref(context.getActivity(), "fPJEcenZ")
        if (localState == -404) {
            SettingsPrefs.saveInt(context.getActivity(),
                                "fPJEcenZ",
                                555)

            prefunction.run()
        }
        if (localState == 666) {
            // When 666 is stored but DnRqkxLK is not 6, the state drops to 555 and a login is
            // requested before the callback runs.
            if (!isBillingPending(context.getActivity())) {
                SettingsPrefs.saveInt(
                    context.getActivity(), "fPJEcenZ",
                    555
                )
                context.requestLogin()
            }
            prefunction.run()
            return
        }

        //user is premium but auth status is not valid
        val isSubbed =
            SettingsPrefs.getBooleanPref(context.getActivity(),
                    context.getActivity().getString(ResourceIds.authStatusKey))
        // localState still holds the value read on entry, so a -404 that was just rewritten to 555
        // does not trigger a login here.
        if (!isSubbed && PremiumChecker.isPremium(context.getActivity()) && localState != -404) {
            context.requestLogin()
        }
    }

    private fun connectBilling(context: ActivityContract,
                               prefunction: Runnable) {
            billingClient?.startConnection(
                context.getActivity(),
                PurchaseCheckCallback(context, prefunction)
            )
        }

        private fun isBillingPending(activity: Activity): Boolean {
                val localState = SettingsPrefs.getIntPref(
                    activity,
                    "DnRqkxLK"
                )
                // True only while DnRqkxLK holds the 6 that validResponse writes.
                return localState == 6
            }

    class PurchaseListener : PurchasesListener{
        override fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase?>?) {

        }
    }

    class SkuDetailsCallback(val activity: Activity): ResultCallback<SkuDetails> {
            override fun onResult(sku: SkuDetails) {
                // Every SkuDetails that the paywall dialog reports starts a purchase flow on this
                // activity.
                launchPurchaseFlow(activity, sku)
            }
        }

        class PurchaseCheckCallback(val context: ActivityContract,
                                    val purchaseCheckCallback: Runnable): ConnectionCallback {
            override fun onSuccess() {
                // History results go through processPurchases with fromUI false, the same path the
                // BillingBuddy lambda uses.
                billingClient?.queryPurchaseHistory { billingResult, purchaseList ->
                    handlePurchases(context, purchaseCheckCallback, billingResult, purchaseList)
                }
            }

            override fun onFailure() {
            }
            private fun handlePurchases(
                context: ActivityContract,
                prefunction: Runnable,
                billingResult: BillingResult,
                purchases: List<Purchase>) {
                processPurchases(context,
                    billingResult,
                    purchases, false,
                    prefunction)
            }
        }


}
