// Stands in for Play Billing's SkuDetailsResponseListener (com.android.billingclient; no Play store here).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
