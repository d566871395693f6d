/*
 * Callback that receives a non-null string result, exposed to Objective-C as completionWithString.
 */
package com.eldalix.ttm.backend.core.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

public interface StringCallback {
    @ObjectiveCName("completionWithString:")
    void onStringResult(@Nonnull String result);
}
