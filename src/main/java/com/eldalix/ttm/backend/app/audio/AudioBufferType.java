/*
 * An enum with two audio buffer kinds: STRONG and LISTENING.
 */
package com.eldalix.ttm.backend.app.audio;

public enum AudioBufferType {
    STRONG,

    LISTENING
}
