/*
 * Receives the outcome of fetching purchasable products, which is either a product list or the
 * exception that stopped the fetch.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

import com.google.j2objc.annotations.ObjectiveCName;

import java.util.ArrayList;

import javax.annotation.Nullable;

public interface GetAvailableInAppPurchasesCallback {

    @ObjectiveCName(value = "completionWithProducts:exception:")
    void onAvailableInAppPurchases(@Nullable ArrayList<PurchaseProduct> products, @Nullable Exception exception);
}
