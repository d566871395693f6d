/*
 * An action that, when invoked, ends the given purchase flow through
 * PurchaseFlow.finishPurchaseFlow.
 */
package com.eldalix.android.babymonitor3g.core.purchases

class OnAccountLoggedInAction(private val flow: PurchaseFlow) : () -> Unit {

    override fun invoke() {
        PurchaseFlow.finishPurchaseFlow(flow)
    }
}
