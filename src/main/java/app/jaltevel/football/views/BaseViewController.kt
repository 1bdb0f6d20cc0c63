/*
 * Turns billing callbacks into activity calls. Setup completion is passed straight on, and each
 * purchase update recomputes the monthly subscription flag from the whole list before the activity
 * is told, so the activity reads the new value.
 */
package app.jaltevel.football.views

import app.jaltevel.football.activities.BaseActivity
import app.jaltevel.football.billing.BillingManager

import com.android.billingclient.api.Purchase

/**
 * Keeps the subscription state of its activity and tells the activity when billing reports.
 */
class BaseViewController(private val activity: BaseActivity) {

    var isMonthlySubscribed = false
        private set

    val updateListener: BillingManager.BillingUpdatesListener = object : BillingManager.BillingUpdatesListener {
        override fun onBillingClientSetupFinished() {
            activity.onBillingManagerSetupFinished()
        }

        override fun onPurchasesUpdated(purchases: List<Purchase>) {
            // An empty list clears the flag.
            isMonthlySubscribed = purchases.any { it.sku == SKU_ADS_FREE_MONTHLY }
            activity.onBillingPurchasesUpdated()
        }
    }

    companion object {
        private const val SKU_ADS_FREE_MONTHLY = "ads_free_monthly"
    }
}
