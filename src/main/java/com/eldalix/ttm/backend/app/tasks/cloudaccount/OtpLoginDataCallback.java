/*
 * Receives the authId and otp from generateOtp, or the error that prevented them.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import javax.annotation.Nonnull;

public interface OtpLoginDataCallback {
    void onOtpGenerated(@Nonnull String authId, @Nonnull String otp);

    void onError(@Nonnull Exception exception);
}
