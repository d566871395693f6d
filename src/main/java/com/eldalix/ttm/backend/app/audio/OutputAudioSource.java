/*
 * Pull interface for playback: the caller asks for up to samplesRequested samples and gets back
 * the number delivered.
 */
package com.eldalix.ttm.backend.app.audio;

import com.google.j2objc.annotations.ObjectiveCName;

public interface OutputAudioSource {

    @ObjectiveCName("consumeAudioData:preferredLength:")
    int consumeAudioData(short[] buffer, int samplesRequested);

    void setPaused(boolean paused);

    void reset();

    short[] getBuffer();

    boolean isPaused();

    String getChannelName();

}
