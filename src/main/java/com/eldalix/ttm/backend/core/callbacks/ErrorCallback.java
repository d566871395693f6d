/*
 * Completion callback that receives a possibly null exception, exposed to Objective-C as
 * completionWithException.
 */
package com.eldalix.ttm.backend.core.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nullable;

public interface ErrorCallback {

    @ObjectiveCName("completionWithException:")
    void onError(@Nullable Exception e);
}
