/*
 * Callbacks an AudioBabyMonitor sends about audio readiness, volume, voice-state changes, errors,
 * encoded chunks and stopping.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;

public interface AudioBabyMonitorListener {
    void onAudioReady();

    void onVoiceLevelChanged(double v);

    void onVoiceStateChanged(VoiceState newVoiceState);

    void onError(Exception exception);

    /**
     * Gets every encoded chunk as it arrives, with its type, whatever the monitor state.
     */
    void onAudioData(byte[] data, int size, boolean shouldDelete, RangeContainer.DataType dataType);

    void onAudioStopped();
}
