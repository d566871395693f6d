/*
 * Callback that receives a result and an exception together in one completion call.
 */
package com.eldalix.ttm.backend.core.callbacks;

public interface CloudCodeCallback<Result> {
    void onComplete(Result result, Exception e);
}
