// Stand-in for the Play Billing client, which no registry serves. It connects with response 0 and
// supports subscriptions, but answers unpaid: nothing is owned, and a purchase flow is recorded and
// never completes. Only a test's own call to givePurchaseForTest makes a subscription owned.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(context: Context, private val listener: PurchasesUpdatedListener?) {
    private val preferences = store(context)

    object BillingResponse {
        const val OK = 0
        const val ITEM_UNAVAILABLE = 4
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener): Builder {
            this.listener = listener
            return this
        }

        fun build() = BillingClient(context, listener)
    }

    fun startConnection(listener: BillingClientStateListener) {
        Handler(Looper.getMainLooper()).post { listener.onBillingSetupFinished(BillingResponse.OK) }
    }

    fun isFeatureSupported(feature: String): Int =
            if (feature == FeatureType.SUBSCRIPTIONS) BillingResponse.OK else BillingResponse.ITEM_UNAVAILABLE

    fun queryPurchases(skuType: String): Purchase.PurchasesResult {
        val owned = preferences.getStringSet(skuType, emptySet())!!.map { Purchase(it) }
        return Purchase.PurchasesResult(BillingResponse.OK, owned)
    }

    /** Records the flow it was asked for; no payment is taken, so no purchase follows. */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): Int {
        preferences.edit().putString(LAUNCHED_FLOW, params.sku).apply()
        return BillingResponse.OK
    }

    companion object {
        const val LAUNCHED_FLOW = "launched_flow"

        fun newBuilder(context: Context) = Builder(context)

        fun store(context: Context) = context.applicationContext.getSharedPreferences("billing_stand_in", Context.MODE_PRIVATE)

        /** Tests only: makes the subscription owned, as if the user had paid. */
        fun givePurchaseForTest(context: Context, sku: String) {
            store(context).edit().putStringSet(SkuType.SUBS, setOf(sku)).apply()
        }
    }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
    fun onBillingServiceDisconnected()
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

class Purchase(val sku: String) {
    class PurchasesResult(val responseCode: Int, val purchasesList: List<Purchase>)
}

class BillingFlowParams private constructor(val sku: String?, val skuType: String?) {
    class Builder {
        private var sku: String? = null
        private var type: String? = null

        fun setSku(sku: String): Builder {
            this.sku = sku
            return this
        }

        fun setType(type: String): Builder {
            this.type = type
            return this
        }

        fun build() = BillingFlowParams(sku, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}
