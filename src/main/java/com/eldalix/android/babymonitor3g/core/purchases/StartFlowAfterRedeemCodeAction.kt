/*
 * PurchaseFlow.onStart runs this once after a code is redeemed. It shows the thank-you dialog when
 * the user still has to authenticate, and otherwise ends the flow at once.
 */
package com.eldalix.android.babymonitor3g.core.purchases

class StartFlowAfterRedeemCodeAction(private val flow: PurchaseFlow, private val shouldAuthenticateUser: Boolean) : () -> Unit {

    override fun invoke() {
        if (shouldAuthenticateUser) {
            PurchaseFlow.showThankYouFragment(flow)
        } else {
            PurchaseFlow.finishPurchaseFlow(flow)
        }
    }
}
