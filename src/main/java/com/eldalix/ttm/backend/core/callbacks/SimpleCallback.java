/*
 * Callback with a single no-argument method that signals completion.
 */
package com.eldalix.ttm.backend.core.callbacks;

public interface SimpleCallback {
    void onDone();
}
