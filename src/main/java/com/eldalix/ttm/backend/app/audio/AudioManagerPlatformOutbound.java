/*
 * Platform-to-manager notifications, each of which AudioManager relays to its AudioManagerListener
 * set.
 */
package com.eldalix.ttm.backend.app.audio;

public interface AudioManagerPlatformOutbound {
        void notifyStarted();
        void notifyStopped();
    }
