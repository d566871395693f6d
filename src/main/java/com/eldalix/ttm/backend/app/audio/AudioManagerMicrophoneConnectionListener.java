/*
 * AudioManager calls this after each input source attach or detach completes.
 */
package com.eldalix.ttm.backend.app.audio;

public interface AudioManagerMicrophoneConnectionListener {
    void onMicrophoneDetached(InputAudioSource source);

    void onMicrophoneAttached(InputAudioSource source);
}
