/*
 * Wraps a Play BillingClient for subscription products: it connects, looks up one subscription's
 * details, lists owned subscriptions and acknowledges purchases. startConnection must be called
 * first, because it builds the client that every other method uses. Purchase updates reported by
 * the client are passed on to both listeners given at construction. Lookups and acknowledgements
 * run as coroutines on a shared IO scope, and their callbacks are switched back to the main
 * thread.
 */
package billing

import android.content.Context
import android.util.Log
import app.billing.consumePurchase
import app.billing.querySkuDetails
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingBuddy (
    private val pendingListener: PurchasesListener,
    private val purchasesUpdatedListener: PurchasesUpdatedListener
){
    /**
     * SupervisorJob keeps one failed launch from cancelling the other coroutines in this scope,
     * and launches run on the IO dispatcher by default.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Stays null until startConnection runs, and every use goes through a safe call, so earlier
     * calls do nothing and product lookups deliver null.
     */
    var billingClient: BillingClient? = null
        private set
    /**
     * Only a successful setup in this class sets it to true, and nothing here sets it back to
     * false.
     */
    var isConnected = false

    fun startConnection(activity: Context, callback: ConnectionCallback?) {
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener { billingResult, list ->
                    pendingListener.onPurchasesUpdated(billingResult, list)
                    // pendingListener is told first, then purchasesUpdatedListener, each with the
                    // same result and list.
                    purchasesUpdatedListener.onPurchasesUpdated(billingResult, list)
                }
                .enablePendingPurchases()
                .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK response counts as connected, while any other code and any later
                // disconnect call onFailure, so one callback can get onSuccess and then onFailure.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isConnected = true
                    callback?.onSuccess()
                } else {
                    callback?.onFailure()
                }
            }

            override fun onBillingServiceDisconnected() {
                callback?.onFailure()
            }
        })
    }

    /**
     * The callback always runs on the main thread, with null when there is no client or no entry
     * matches the sku.
     */
    fun getProduct(sku: String, callback: SkuDetailsCallback) {
        scope.launch {
            val productDetails = querySkuDetails(sku)
            withContext(Dispatchers.Main) {
                callback.onSkuDetails(productDetails)
            }
        }
    }

    fun queryPurchaseHistory(listener: PurchasesResponseListener) {
        billingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS, listener)
    }

    fun runAcknowledgement(callback: Runnable) {
        // query the subscription purchases and acknowledge the first one
        billingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _: BillingResult, list: List<Purchase> ->
            if (list.isNotEmpty()) {
                // Only the first returned purchase is acknowledged, and the BillingResult is
                // ignored; an empty list or a failed acknowledgement never runs the callback.
                scope.launch {
                    val acknowledged = acknowledgePurchase(list[0])
                    if (acknowledged) {
                        withContext(Dispatchers.Main) { callback.run() }
                    }
                }
            }
        }
    }

    fun runPurchaseAcknowledgement(purchase: Purchase, callback: Runnable) {
        scope.launch {
            val acknowledged = acknowledgePurchase(purchase)
            if (acknowledged) {
                withContext(Dispatchers.Main) { callback.run() }
            }
        }
    }

    /**
     * An already acknowledged purchase returns true with no call; otherwise the token goes to the
     * consumePurchase extension, and only a non-null result with code OK counts as success.
     */
    private suspend fun acknowledgePurchase(purchase: Purchase): Boolean {
        if (purchase.isAcknowledged) {
            return true
        }
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
        val acknowledgePurchaseResult = withContext(Dispatchers.IO) {
            billingClient?.consumePurchase(acknowledgePurchaseParams.build())
        }
        return acknowledgePurchaseResult != null && acknowledgePurchaseResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    private suspend fun querySkuDetails(sku: String): SkuDetails? {
        Log.d("PURCHASE", "Looking for sku $sku")
        val params = SkuDetailsParams.newBuilder()
                .setSkusList(arrayListOf(sku))
                .setType(BillingClient.SkuType.SUBS)
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient?.querySkuDetails(params.build())
        }
        val list = skuDetailsResult?.skuDetailsList
        if (list != null) {
            for (skuDetails in list) {
                // Entries are matched by sku rather than taking the first, and the first equal
                // entry is returned.
                if (skuDetails.sku == sku) {
                    return skuDetails
                }
            }
        }
        // Reached when there is no client, no result list, or no match, and it logs the list
        // itself rather than its size.
        Log.d("PURCHASE", "null sku, list size $list")
        return null
    }
}
