/*
 * Callback with one method that receives an Exception.
 */
package com.eldalix.ttm.backend.app.audio;

public interface SimpleAudioManagerCallback {
    void onError(Exception exception);
}
