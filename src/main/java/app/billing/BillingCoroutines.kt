/*
 * Turns callback-based BillingClient calls into suspend functions. Each creates a
 * CompletableDeferred, completes it from the client's listener, and suspends on await until that
 * listener fires. consumePurchase acknowledges a purchase; querySkuDetails fetches SKU details.
 */
package app.billing

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CompletableDeferred

suspend fun BillingClient.consumePurchase(
    params: AcknowledgePurchaseParams): BillingResult
{
    val deferred = CompletableDeferred<BillingResult>()
    this.acknowledgePurchase(
        params)
    {
        deferred.complete(it)
    }
    return deferred.await()
}

suspend fun BillingClient.querySkuDetails(
    params: SkuDetailsParams): SkuDetailsResult
{
    val deferred = CompletableDeferred<SkuDetailsResult>()
    // The response and the nullable list are kept together, so callers can check the response code
    // before reading the list.
    this.querySkuDetailsAsync(
        params
    ) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
        deferred.complete(SkuDetailsResult(billingResult, skuDetailsList))
    }
    return deferred.await()
}
