package mods.mod.armor

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.BillingFlowParams
import mods.mod.armor.db.App

/**
 * Offer screen: its button starts the billing flow for the subscription; top's listener hears the
 * result.
 */
class WorkingClass : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_working)
        findViewById<Button>(R.id.buttonSubscribe).setOnClickListener {
            // The details may arrive after this screen opens; until then the button does nothing.
            App.skuDetails?.let {
                App.billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(it).build())
            }
        }
    }
}
