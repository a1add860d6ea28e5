/*
 * Shows the ad-free offer and passes the chosen product back through callback. setBillingManager
 * has to be called before the dialog is created, because onCreateDialog starts the product lookup.
 * Without a manager the loading text stays and Subscribe does nothing. The details arrive later
 * through SkuDetailsCallback, which updates the message and enables the Subscribe action.
 */
package billing

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.resources.ResourceIds
import com.android.billingclient.api.SkuDetails

/**
 * The paywall: shows the ad-free subscription and its price from the store. Subscribe hands the
 * subscription's details to the callback; nothing is handed on while they have not arrived.
 */
class AdFreeSubscriptionDialog(private val callback: ResultCallback<SkuDetails>) : DialogFragment() {
    private var billingManager: BillingBuddy? = null
    private var skuDetails: SkuDetails? = null

    fun setBillingManager(billingManager: BillingBuddy?) {
        this.billingManager = billingManager
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(ResourceIds.ad_free_title)
            .setMessage(ResourceIds.loading_message)
            .setPositiveButton(ResourceIds.subscribe_label) { _, _ -> skuDetails?.let { callback.onResult(it) } }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
        billingManager?.getProduct(getString(ResourceIds.ad_free_sku), object : SkuDetailsCallback {
            override fun onSkuDetails(skuDetails: SkuDetails?) {
                // A null result leaves Subscribe doing nothing and shows the connection error in
                // place of the price.
                this@AdFreeSubscriptionDialog.skuDetails = skuDetails
                dialog.setMessage(if (skuDetails == null) getString(ResourceIds.store_connection_error)
                                  else getString(ResourceIds.ad_free_price, skuDetails.title, skuDetails.price))
            }
        })
        return dialog
    }
}
