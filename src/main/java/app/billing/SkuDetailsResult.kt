/*
 * Pairs a billing response with its SKU details list, which may be null.
 */
package app.billing

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails

data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<SkuDetails>?)
