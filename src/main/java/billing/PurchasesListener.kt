/*
 * Receives purchase updates from the billing client together with their result.
 */
package billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

interface PurchasesListener {
    fun onPurchasesUpdated(billingResult: BillingResult?, purchases: List<Purchase?>?)
}
