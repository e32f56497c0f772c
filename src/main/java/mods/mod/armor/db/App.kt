package mods.mod.armor.db

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetails

/**
 * What the subscription check shares: the billing client that top connects, the subscription's
 * id, and its details once the query answers.
 */
object App {
    lateinit var billingClient: BillingClient
    const val hello = "mods.mod.armor.subscription"
    var skuDetails: SkuDetails? = null
}
