package com.eldalix.ttm.backend.app.audio;

/**
 * Receives platform start and stop events and operation errors through AudioManager.listeners.
 */
public interface AudioManagerListener {
    /**
     * Called when audio started
     */
    void onStarted();

    /**
     * Called on audio error
     */
    void onError(Exception error);

    /**
     * Called when audio stopped
     */
    void onStopped();
}
