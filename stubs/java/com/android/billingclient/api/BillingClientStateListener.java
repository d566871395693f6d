// Stands in for Play Billing's BillingClientStateListener (com.android.billingclient; no Play store here).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
