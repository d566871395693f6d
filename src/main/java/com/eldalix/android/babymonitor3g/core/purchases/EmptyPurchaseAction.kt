/*
 * A single shared no-argument action whose invoke does nothing at all.
 */
package com.eldalix.android.babymonitor3g.core.purchases

object EmptyPurchaseAction : () -> Unit {

    override fun invoke() {
        // do nothing
    }
}
