/*
 * Receives one subscription's looked-up details, or null when none matched.
 */
package billing

import com.android.billingclient.api.SkuDetails

interface SkuDetailsCallback {
    fun onSkuDetails(skuDetails: SkuDetails?)
}
