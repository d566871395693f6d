/*
 * Turns the backend's redeem-code result into RedeemCodeListener calls: no error means redeemed,
 * an unknown code means invalid, and a failed or expired code means failed.
 */
package com.eldalix.android.babymonitor3g.core.purchases

import com.eldalix.ttm.backend.app.tasks.purchases.RedeemCodeCallback
import com.eldalix.ttm.backend.app.tasks.purchases.RedeemCodeError

class RedeemPromoCodeCallbackAdapter(private val listener: BillingManager.RedeemCodeListener) :
    RedeemCodeCallback {
    override fun onRedeemCodeResult(subscribed: Boolean, error: RedeemCodeError?) {
        if (error == null) {
            // The subscribed flag is passed through from the backend result unchanged.
            listener.onRedeemed(subscribed)
        } else {
            // An expired code is reported to the listener as an ordinary failure.
            when (error) {
                RedeemCodeError.unknownCode -> {
                    listener.onRedeemInvalid()
                }
                RedeemCodeError.failed, RedeemCodeError.expired -> {
                    listener.onRedeemFailed()
                }

            }
        }
    }
}
