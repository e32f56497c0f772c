/*
 * Starts top and the offer screen under Robolectric and checks where each purchase state leads,
 * reading started activities off the application's queue and purchases off Store.
 */
package mods.mod.armor

import android.os.Looper
import android.widget.Button
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.Store
import mods.mod.armor.db.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Jobs 1 and 2: the subscription check in top, the offer screen and the purchase. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {

    /**
     * Store and App are objects, so purchases, a paying flag or details left by one test would
     * carry into the next; each test starts clean.
     */
    @Before
    fun noPurchases() {
        Store.purchases.clear()
        Store.nextFlowPays = false
        App.skuDetails = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Pops one started activity per call, so a test reads starts in order and gets null once none
     * are left.
     */
    private fun nextStarted() = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    private fun startTop() {
        Robolectric.buildActivity(top::class.java).setup()
        idle()
    }

    private fun tapSubscribe() {
        val offer = Robolectric.buildActivity(WorkingClass::class.java).setup().get()
        offer.findViewById<Button>(R.id.buttonSubscribe).performClick()
        idle()
    }

    @Test
    fun subscriberGoesStraightToModList() {
        Store.purchases.add(Purchase(App.hello, "held"))
        startTop()
        assertEquals(luxury::class.java.name, nextStarted())
    }

    @Test
    fun otherUserGetsOfferScreenWithDetailsAndTappingWithoutPaymentOpensNothing() {
        startTop()
        assertEquals(WorkingClass::class.java.name, nextStarted())
        assertEquals(App.hello, App.skuDetails!!.sku)
        tapSubscribe()
        assertNull(nextStarted())
        assertTrue(Store.purchases.isEmpty())
    }

    @Test
    fun purchaseIsAcknowledgedThenModListOpens() {
        startTop()
        // Drops the offer screen's start so the later check sees only what the purchase opens.
        nextStarted()
        // Store then records the next flow as a paid purchase with the id from the details.
        Store.nextFlowPays = true
        tapSubscribe()
        assertTrue(Store.purchases.single().isAcknowledged)
        assertEquals(luxury::class.java.name, nextStarted())
    }

    @Test
    fun purchaseOfAnotherIdIsNotAcknowledgedAndOpensNothing() {
        startTop()
        nextStarted()
        // The flow now buys a different id, which top must neither acknowledge nor act on.
        App.skuDetails = SkuDetails("another.subscription")
        Store.nextFlowPays = true
        tapSubscribe()
        assertFalse(Store.purchases.single().isAcknowledged)
        assertNull(nextStarted())
    }
}
