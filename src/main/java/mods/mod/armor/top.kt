/*
 * Decides on launch whether the user holds the subscription named by App.hello, using a Play
 * Billing client kept in App. onCreate builds the client with a listener for new purchases and
 * then connects to the service. Once setup succeeds, existing subscriptions are checked and the
 * user is sent either to luxury or to WorkingClass, with this activity finishing in both cases.
 * Purchases that arrive later through the listener are acknowledged, and luxury opens only once
 * the acknowledgement succeeds. The client and the fetched product details are stored in App
 * fields rather than in this activity.
 */
package mods.mod.armor

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import mods.mod.armor.db.App

class top : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The client is stored on App before startConnection, because the callbacks below reach it
        // only through App.billingClient.
        App.billingClient = BillingClient.newBuilder(this).enablePendingPurchases()
            .setListener(object : PurchasesUpdatedListener {
                override fun onPurchasesUpdated(
                    billingResult: BillingResult, purchases: MutableList<Purchase>?
                ) {
                    // Code 0 is the billing OK response; any other code, or OK with a null list,
                    // is ignored.
                    if (billingResult.responseCode == 0 && purchases != null) {
                        for (purchase in purchases)
                            // Only the purchase for App.hello is acknowledged; any other product
                            // in the list is left untouched.
                            if (purchase.sku == App.hello) App.billingClient.acknowledgePurchase(
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken).build(),
                                object : AcknowledgePurchaseResponseListener {
                                    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
                                        // The content opens only after the acknowledgement
                                        // succeeds, in a new task as it starts from the application
                                        // context; otherwise the user stays here.
                                        if (billingResult.responseCode == 0) {
                                            applicationContext.startActivity(
                                                Intent(
                                                    this@top, luxury::class.java
                                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            )
                                            finish()
                                        }
                                    }
                                })
                    }
                }
            }).build()
        // The connection is asynchronous, and nothing navigates until onBillingSetupFinished
        // reports OK, so on any other code the user stays on this screen.
        App.billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == 0) {
                    var index = false
                    // Synchronous query of subscription purchases; index turns true if any of them
                    // is the App.hello product.
                    val purchasesResult = App.billingClient.queryPurchases("subs")
                    val resultList = purchasesResult.purchasesList
                    if (resultList != null) for (i in 0 until resultList.size) {
                        if (resultList[i].sku == App.hello) index = true
                    }
                    // Subscribers go straight to the content, others to the offer screen
                    if (index) {
                        startActivity(Intent(this@top, luxury::class.java))
                        finish()
                    } else {
                        // The details request is asynchronous, and WorkingClass starts right after
                        // it is sent, so App.skuDetails may still be unset when that screen first
                        // runs.
                        App.billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                            .setType("subs").setSkusList(listOf(App.hello)).build(),
                            object : SkuDetailsResponseListener {
                                override fun onSkuDetailsResponse(
                                    billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?
                                ) {
                                    // Keeps only the details of the App.hello product;
                                    // App.skuDetails is left unchanged if that product is absent
                                    // or the call fails.
                                    if (billingResult.responseCode == 0) if (skuDetailsList != null) for (skuDetails in skuDetailsList) {
                                        if (skuDetails.sku == App.hello) App.skuDetails =
                                            skuDetails
                                    }
                                }
                            })
                        startActivity(Intent(this@top, WorkingClass::class.java))
                        finish()
                    }
                }
            }

            // A lost connection is not retried here.
            override fun onBillingServiceDisconnected() {

            }

        })
    }
}
