// Stand-in for the billing library and the store behind it, which are not served here: the
// members this app calls, doing the work on this device. The store holds this user's purchases,
// none unless a test's own call adds one, and its purchase flow answers unpaid unless a test's
// own call lets the next flow end in a purchase.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/** The store's side of the stand-in. */
object Store {
    val purchases = mutableListOf<Purchase>()

    /** Set only by a test's own call; the next flow uses it up. */
    var nextFlowPays = false
}

class BillingResult(val responseCode: Int)

class Purchase(val sku: String, val purchaseToken: String) {
    var isAcknowledged = false

    class PurchasesResult(val purchasesList: List<Purchase>?)
}

class SkuDetails(val sku: String)

class SkuDetailsParams(val skusList: List<String>) {
    class Builder {
        private var skus = listOf<String>()
        fun setType(type: String) = this
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun build() = SkuDetailsParams(skus)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(token: String) = apply { this.token = token }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var details: SkuDetails? = null
        fun setSkuDetails(details: SkuDetails) = apply { this.details = details }
        fun build() = BillingFlowParams(details!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

/** Answers on the main thread, after the call returns, as the store's service does. */
class BillingClient(private val listener: PurchasesUpdatedListener) {
    private val main = Handler(Looper.getMainLooper())

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) {
        main.post { listener.onBillingSetupFinished(BillingResult(OK)) }
    }

    fun queryPurchases(skuType: String) = Purchase.PurchasesResult(Store.purchases.toList())

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        main.post {
            listener.onSkuDetailsResponse(BillingResult(OK), params.skusList.map { SkuDetails(it) }.toMutableList())
        }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val paid = Store.nextFlowPays
        Store.nextFlowPays = false
        main.post {
            if (paid) {
                val purchase = Purchase(params.skuDetails.sku, "token" + (Store.purchases.size + 1))
                Store.purchases.add(purchase)
                listener.onPurchasesUpdated(BillingResult(OK), mutableListOf(purchase))
            } else listener.onPurchasesUpdated(BillingResult(USER_CANCELED), null)
        }
        return BillingResult(OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val purchase = Store.purchases.find { it.purchaseToken == params.purchaseToken }
        purchase?.isAcknowledged = true
        main.post { listener.onAcknowledgePurchaseResponse(BillingResult(if (purchase != null) OK else ITEM_NOT_OWNED)) }
    }

    companion object {
        private const val OK = 0
        private const val USER_CANCELED = 1
        private const val ITEM_NOT_OWNED = 8

        fun newBuilder(context: Context) = Builder()
    }
}
