/*
 * Single-method callback that receives a boolean result.
 */
package com.eldalix.ttm.backend.core.callbacks;

public interface BoolCallback {
    void onResult(boolean result);
}
