/*
 * Wraps one store purchase launch as a no-argument function, so BillingManager can run it at once
 * or after the billing client connects.
 */
package com.eldalix.android.babymonitor3g.core.purchases

import androidx.fragment.app.FragmentActivity

import com.android.billingclient.api.BillingFlowParams

class BillingBuyAction(
    private val manager: BillingManager,
    private val fromActivity: FragmentActivity,
    private val billingParams: BillingFlowParams
) : () -> Unit {

    override operator fun invoke() {
        manager.billingClient.launchBillingFlow(this.fromActivity, this.billingParams)
    }
}
