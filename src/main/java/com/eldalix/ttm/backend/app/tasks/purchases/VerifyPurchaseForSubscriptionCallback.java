/*
 * Receives a subscription verification result, or the error that prevented one.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

import javax.annotation.Nullable;

public interface VerifyPurchaseForSubscriptionCallback {

    void onVerificationResult(@Nullable SubscriptionVerificationResult result, @Nullable Exception error);
}
