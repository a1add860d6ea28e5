/*
 * Shows the user's subscription state. Each resume puts up a loading panel and waits for
 * BillingManager to be ready, then shows an error, no-subscription or details panel from the
 * queried purchases. Results arrive through a listener and are handled on the UI thread. The retry
 * button reruns the same load. After details appear, the callback from restorePurchase can swap
 * them for the no-subscription panel unless isPremiumOrTrial() is true.
 */
package com.talmelio.v4.basecal.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import app.resources.AttrIds
import app.resources.LayoutIds
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.ThemeColors
import billing2.BillingManager
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.talmelio.v2.basecal.activity.BaseCalActivity
import com.talmelio.widgets.TalmelioButton
import com.talmelio.widgets.TalmelioTextView

class SubscriptionDetailsActivity : BaseCalActivity() {

	private var toolbar : Toolbar? = null

	private fun onManageClick(purchase: Purchase, view: View) {
		openManageSubscriptions(purchase)
	}

	/**
	 * Runs as the callback from restorePurchase in showPurchaseDetails, and moves to the UI thread
	 * before touching views.
	 */
	private fun onPurchaseUpdated() {
		runOnUiThread {
			showRetryState()
		}
	}

	private fun showRetryState() {
		// Leaves the details panel up while the activity is finishing or isPremiumOrTrial() is
		// true; otherwise swaps it for the no-subscription panel.
		if (isFinishing || isPremiumOrTrial()) return

		findViewById<LinearLayout>(ViewIds.subscription_details_layout).visibility = View.GONE
		findViewById<LinearLayout>(ViewIds.no_subscription_layout).visibility = View.VISIBLE
	}

	private fun loadPurchases() {
		// Resets to the loading panel first, so a retry never shows stale error or details
		// content.
		findViewById<LinearLayout>(ViewIds.loading_layout).visibility = View.VISIBLE
		findViewById<LinearLayout>(ViewIds.error_layout).visibility = View.GONE
		findViewById<LinearLayout>(ViewIds.no_subscription_layout).visibility = View.GONE
		findViewById<LinearLayout>(ViewIds.subscription_details_layout).visibility = View.GONE
		findViewById<TalmelioTextView>(ViewIds.loading_text).text = getString(ResourceIds.loading_message)

		val bm = BillingManager

		// When billing is not ready, the whole load reruns through retryLoad after 300 ms, so it
		// keeps polling at that rate with the loading panel shown until isReady is true.
		if (bm.isReady) {
			bm.addListener { billingResult, purchaseList ->
				onPurchasesQueried(billingResult, purchaseList)
			}
		} else {
			Handler(Looper.getMainLooper()).postDelayed({ retryLoad() }, 300)
		}
	}


	/**
	 * Runs on the main thread whatever thread delivers the result. OK with no purchases shows the
	 * empty state, OK with purchases shows the details, and any other response code shows the
	 * connection error.
	 */
	private fun onPurchasesQueried(billingResult : BillingResult, purchaseList: List<Purchase>) = runOnUiThread {
		if (billingResult.responseCode == BillingResponseCode.OK) {
			if (purchaseList.isEmpty())
				showNoPurchases()
			else
				showLatestPurchase(purchaseList)
		}
		else
			showConnectionError()
	}

	private fun showNoPurchases() {
		showEmptyState()
	}

	private fun showLatestPurchase(purchaseList: List<Purchase>) {
		// Takes the last element, for example index 2 of three purchases.
		val purchase = purchaseList[purchaseList.size - 1]
		showPurchaseDetails(purchase)
	}

	private fun showConnectionError() {
		val message = getString(ResourceIds.store_connection_error)
		showError(message)
	}

	private fun retryLoad() {
		loadPurchases()
	}

	private fun onRetryClick(view: View) {
		loadPurchases()
	}

	private fun openManageSubscriptions(purchase: Purchase) {
		// Only the first SKU goes into the store URL, together with this app's package name.
		val sku = purchase.skus[0]
		val pkg : String = packageName
		val intent = Intent(
			Intent.ACTION_VIEW,
			Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + pkg)
		)
		// If no app can open the store link, the tap does nothing.
		try {
			startActivity(intent)
		} catch (exception: ActivityNotFoundException) {
			// nothing can open the store link
		}
	}

	private fun showEmptyState() {
		findViewById<LinearLayout>(ViewIds.loading_layout).visibility = View.GONE
		findViewById<LinearLayout>(ViewIds.no_subscription_layout).visibility = View.VISIBLE

		val emptyButton = findViewById<TalmelioButton>(ViewIds.subscribe_button)
		emptyButton.setOnClickListener { onEmptyStateButtonClick(it) }
	}

	private fun onEmptyStateButtonClick(view: View) {
		val billingManager = BillingManager
		billingManager.showPaywall(this, supportFragmentManager)
	}

	private fun showError(message : String) {
		findViewById<LinearLayout>(ViewIds.loading_layout).visibility = View.GONE
		findViewById<LinearLayout>(ViewIds.error_layout).visibility = View.VISIBLE
		findViewById<TalmelioTextView>(ViewIds.error_text).text = message
	}

	private fun showPurchaseDetails(purchase: Purchase) {
		findViewById<LinearLayout>(ViewIds.loading_layout).visibility = View.GONE

		val detailsLayout = findViewById<LinearLayout>(ViewIds.subscription_details_layout)
		detailsLayout.visibility = View.VISIBLE

		findViewById<TalmelioTextView>(ViewIds.subscription_details_text).text = getString(ResourceIds.subscription_details_message)
		
		val manageButton = findViewById<TalmelioButton>(ViewIds.manage_subscription_button)
		manageButton.setOnClickListener { onManageClick(purchase, it) }

		val bm = BillingManager
		bm.restorePurchase(this, purchase) { onPurchaseUpdated() }
	}

	override fun onThemeSelected(index: Int) {}
	override fun onDataRefreshed() {}
	override fun onStartupComplete() {}
	override fun onThemeApplied() {}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		overridePendingTransition(AttrIds.enter_anim, AttrIds.exit_anim)
		val themeId = getThemeColor()
		// The theme is set before setContentView so the inflated layout picks it up.
		setTheme(themeId)
		setContentView(LayoutIds.activity_subscription_details)

		toolbar = findViewById(ViewIds.toolbar)
		findViewById<Toolbar>(ViewIds.toolbar).setBackgroundColor(ThemeColors.getInstance().resolveColor(this, getThemeColor()))

		setSupportActionBar(findViewById(ViewIds.toolbar))
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.title = getString(ResourceIds.subscription_details_title)
		setTitle(getString(ResourceIds.subscription_details_title))

		val retryButton = findViewById<TalmelioButton>(ViewIds.retry_button)
		retryButton.setOnClickListener { onRetryClick(it) }
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			// finish() returns Unit, so run { true } reports the Up press as handled.
			android.R.id.home -> finish().run { true }
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onResume() {
		super.onResume()
		// Reloading on every resume refreshes the panels after returning from the store page or
		// the paywall.
		loadPurchases()
	}
}
