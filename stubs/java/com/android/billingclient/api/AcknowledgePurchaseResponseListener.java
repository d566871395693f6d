// Stands in for Play Billing's AcknowledgePurchaseResponseListener (com.android.billingclient; no Play store here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
