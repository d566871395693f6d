/*
 * Reads a subscription's price from BillingManager's cached details by sku; both getters return
 * null while no details exist for it.
 */
package com.eldalix.android.babymonitor3g.core.purchases

class PremiumSubscription(val sku: String, type: String) {

    fun getPrice(): String? {
        return BillingManager.instance.skuDetailsById[sku]?.price
    }

    fun getPriceAmountMicros(): Long? {
        return BillingManager.instance.skuDetailsById[sku]?.priceAmountMicros
    }
}
