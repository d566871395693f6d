/*
 * Completion callback that receives a possibly null ParseException, exported to Objective-C under
 * the same selector name as ErrorCallback.
 */
package com.eldalix.ttm.backend.core.callbacks;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.core.network.parseapi.ParseException;

import javax.annotation.Nullable;

public interface ParseErrorCallback {

    @ObjectiveCName("completionWithException:")
    void onParseError(@Nullable ParseException e);
}
