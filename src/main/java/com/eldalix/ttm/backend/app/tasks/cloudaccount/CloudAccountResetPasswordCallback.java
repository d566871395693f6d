/*
 * Receives the password reset result: null on success, otherwise failed or emailNotFound.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

public interface CloudAccountResetPasswordCallback {
    @ObjectiveCName("completionWithError:")
    void onCompleted(@Nullable CloudAccountResetPasswordError error);
}
