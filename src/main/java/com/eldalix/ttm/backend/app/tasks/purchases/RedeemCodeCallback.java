/*
 * Reports a redeem outcome as a pending-transfer flag plus an optional error.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

import javax.annotation.Nullable;

public interface RedeemCodeCallback {

    void onRedeemCodeResult(boolean hasPendingTransfer, @Nullable RedeemCodeError error);

}
