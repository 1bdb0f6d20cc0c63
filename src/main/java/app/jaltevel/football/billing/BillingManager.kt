/*
 * Wraps the Play Billing client for one activity: construction starts the connection, and a
 * successful setup notifies the listener and then loads the owned subscriptions. Queried purchases
 * and the results of a purchase flow both pass through onPurchasesUpdated, so the listener gets
 * one list of purchases whichever way they arrived. A non-OK code or a null list is only logged.
 */
package app.jaltevel.football.billing

import android.app.Activity
import android.util.Log

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/**
 * Connects the Play Billing client when created and hands the owned subscriptions to the listener.
 */
class BillingManager(private val activity: Activity, private val billingUpdatesListener: BillingUpdatesListener) :
        PurchasesUpdatedListener {

    /**
     * Registering this class as the listener sends the outcome of launchBillingFlow to
     * onPurchasesUpdated. It is declared above init, so the client exists when init starts the
     * connection.
     */
    private val billingClient: BillingClient = BillingClient.newBuilder(activity).setListener(this).build()

    /**
     * Stays BILLING_MANAGER_NOT_INITIALIZED until the connection answers; OK once set up.
     */
    var billingClientResponseCode = BILLING_MANAGER_NOT_INITIALIZED
        private set

    interface BillingUpdatesListener {
        fun onBillingClientSetupFinished()
        fun onPurchasesUpdated(purchases: List<Purchase>)
    }

    init {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                Log.d(LOG_CAT, "Setup finished. Response code: $responseCode")
                // The code is stored even when setup fails, so callers can tell a failed setup
                // from one still pending.
                billingClientResponseCode = responseCode
                if (responseCode == BillingResponse.OK) {
                    billingUpdatesListener.onBillingClientSetupFinished()
                    queryPurchases()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(LOG_CAT, "Billing service disconnected")
            }
        })
    }

    fun areSubscriptionsSupported(): Boolean {
        return billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS) == BillingResponse.OK
    }

    fun queryPurchases() {
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        // Feeds the query result into the same handler a purchase flow uses, so a non-OK code or
        // null list is logged instead of reaching the listener.
        onPurchasesUpdated(result.responseCode, result.purchasesList)
    }

    fun initiatePurchaseFlow(skuId: String, billingType: String) {
        val params = BillingFlowParams.newBuilder().setSku(skuId).setType(billingType).build()
        billingClient.launchBillingFlow(activity, params)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode == BillingResponse.OK && purchases != null) {
            billingUpdatesListener.onPurchasesUpdated(purchases)
        } else {
            Log.w(LOG_CAT, "onPurchasesUpdated() got response code: $responseCode")
        }
    }

    companion object {
        private const val LOG_CAT = "BillingManager"
        const val BILLING_MANAGER_NOT_INITIALIZED = -1
    }
}
