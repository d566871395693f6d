/*
 * Reasons a promo code redemption can fail, mapped from server messages.
 */
package com.eldalix.ttm.backend.app.tasks.purchases;

public enum RedeemCodeError {
    failed,
    expired,
    unknownCode
}
