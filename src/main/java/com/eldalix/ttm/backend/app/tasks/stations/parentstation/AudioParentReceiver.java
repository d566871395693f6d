/*
 * Receives audio packets from the event bus and decodes them into a ParentStationAudioDataOutput
 * buffer. It also turns volume readings into listener callbacks. Normal volume readings feed a
 * StateMachineWithObserver, whose HIGH/LOW events flip voiceState between NOISY and SILENT, and
 * listeners hear of a change only when the state really changes. Listening volume levels and
 * AudioManager start/stop events are forwarded directly. The listeners hooked up in the
 * constructor stay attached until release() removes them.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.audio.AudioBufferType;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.AudioManagerListener;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.ParentStationAudioDataOutput;
import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.InternalEventState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.StateMachineWithObserver;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioParentReceiver implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(AudioParentReceiver.class, Level.INFO);

    /**
     * Last state reported to listeners. It starts SILENT, so a first LOW event sends no
     * notification.
     */
    public VoiceState voiceState = VoiceState.SILENT;
    public CurrentThreadListener<AudioParentRecieverListener> listeners = new CurrentThreadListener<>();

    public final AudioManager audioManager = AudioManager.getInstance();
    public final ParentStationAudioDataOutput audioDataOutput;

    public StateMachineWithObserver stateMachine;

    public final AudioVolumeDataProducer.AudioVolumeListener normalVolumeListener;
    public final AudioVolumeDataProducer.AudioVolumeListener listeningVolumeListener;

    /**
     * Relays AudioManager start and stop to listeners as listeningStarted and listeningStopped;
     * errors produce no callback.
     */
    public AudioManagerListener audioManagerListener = new AudioManagerListener() {
        @Override
        public void onStarted() {
            listeners.dispatch(AudioParentRecieverListener::listeningStarted, false);
        }

        @Override
        public void onStopped() {
            listeners.dispatch(AudioParentRecieverListener::listeningStopped, false);
        }

        @Override
        public void onError(Exception error) {

        }
    };

    public AudioParentReceiver(String trackName) {
        audioDataOutput = new ParentStationAudioDataOutput(trackName);

        // The observer dispatches voiceStateChanged only when the state flips. Two HIGH events in
        // a row give a single NOISY notification.
        stateMachine = new StateMachineWithObserver(0, 2000, event -> {
            if (event == InternalEventState.HIGH) {
                if (voiceState != VoiceState.NOISY) {
                    voiceState = VoiceState.NOISY;
                    listeners.dispatch((audioParentRecieverListener -> audioParentRecieverListener.voiceStateChanged(VoiceState.NOISY)), false);
                }
            }

            if (event == InternalEventState.LOW) {
                if (voiceState != VoiceState.SILENT) {
                    voiceState = VoiceState.SILENT;
                    listeners.dispatch((audioParentRecieverListener -> audioParentRecieverListener.voiceStateChanged(VoiceState.SILENT)), false);
                }
            }
        });

        normalVolumeListener = (volume, producer) -> {
            // Any volume strictly above zero counts as voice: 0.0 pushes LOW and 0.01 pushes HIGH.
            // The raw level is dispatched on every reading, whatever the state.
            boolean hasVoice = volume > 0.0;
            stateMachine.pushState(hasVoice ? EventState.HIGH : EventState.LOW);
            listeners.dispatch((audioParentRecieverListener -> audioParentRecieverListener.normalVoiceLevelChanged(volume)), false);
        };
        audioDataOutput.volumeProducer.listeners.addListener(normalVolumeListener);

        listeningVolumeListener = (volume, producer) -> listeners.dispatch((audioParentRecieverListener -> audioParentRecieverListener.listeningVoiceLevelChanged(volume)), false);
        audioDataOutput.volumeMeter.listeners.addListener(listeningVolumeListener);

        audioManager.listeners.addListener(audioManagerListener);
    }

    @Subscribe
    public void processAudioPacket(Messages.AudioPacket audioPacket) {
        // Packets flagged as listening are written with the listening data type; all others use
        // the strong data type.
        AudioBufferType mode = audioPacket.isListening() ? AudioBufferType.LISTENING : AudioBufferType.STRONG;
        logger.fine("Subscribe callback on audio packet!");
        ParentStationAudioDataOutput output = this.audioDataOutput;
        // Decodes into the output's shared scratchBuffer, then writes only its first length
        // entries into the buffer.
        int length = output.decoder.decode(audioPacket.getData(), output.scratchBuffer);
        output.buffer.write(output.scratchBuffer, length, mode == AudioBufferType.STRONG ? AudioTypes.strongDataType : AudioTypes.listeningDataType);
    }

    @Override
    public void release() {
        // Detaches the three listeners added in the constructor before releasing the output they
        // observe.
        audioDataOutput.volumeProducer.listeners.removeListener(normalVolumeListener);
        audioDataOutput.volumeMeter.listeners.removeListener(listeningVolumeListener);
        audioManager.listeners.removeListener(audioManagerListener);
        audioDataOutput.release();
    }
}
