/*
 * Callbacks that AudioParentReceiver dispatches: raw normal and listening volume levels,
 * NOISY/SILENT voice-state transitions, and listening start and stop from the audio manager.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;

public interface AudioParentRecieverListener {

    @ObjectiveCName("normalVoiceLevelChanged:")
    void normalVoiceLevelChanged(double volume);

    @ObjectiveCName("listeningVoiceLevelChanged:")
    void listeningVoiceLevelChanged(double volume);

    @ObjectiveCName("voiceStateChanged:")
    void voiceStateChanged(VoiceState voiceState);

    void listeningStarted();

    void listeningStopped();
}
