package com.eldalix.android.babymonitor3g.core.purchases

class PremiumSubscription(val sku: String, type: String) {

    /**
     * Returns null when no details are stored for sku.
     */
    fun getPrice(): String? {
        return BillingManager.getInstance().skuDetailsById[sku]?.b?.optString("price")
    }

    fun getPriceAmountMicros(): Long? {
        return BillingManager.getInstance().skuDetailsById[sku]?.b?.optLong("price_amount_micros")
    }
}
