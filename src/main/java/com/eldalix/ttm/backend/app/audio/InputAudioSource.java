/*
 * Receives chunks of 16-bit audio samples, one call per chunk.
 */
package com.eldalix.ttm.backend.app.audio;

import com.google.j2objc.annotations.ObjectiveCName;

public interface InputAudioSource {

    @ObjectiveCName("processAudioData:")
    void processAudioData(short[] samples);

}
