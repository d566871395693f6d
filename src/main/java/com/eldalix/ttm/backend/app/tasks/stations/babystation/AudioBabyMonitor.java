/*
 * Wraps the shared AudioManager and one BabyStationAudioSource into a three-state monitor and
 * passes their events on to AudioBabyMonitorListener callbacks. Callers go from OFF to
 * ONLY_CHECK_AUDIO with start, then to MONITORING with startMonitoring, and come back with
 * stopMonitoring and then stopAudio. Each step checks the current state with Guava's checkState
 * and throws IllegalStateException if the calls come in the wrong order. Encoded audio and volume
 * levels are forwarded in every state. Strong audio chunks drive stateMachine, whose HIGH and LOW
 * output becomes NOISY and SILENT voice states, reported only while monitoring.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.AudioManagerListener;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.BabyStationAudioSource;
import com.eldalix.ttm.backend.app.audio.BabyStationAudioSourceListener;
import com.eldalix.ttm.backend.app.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.AutoChangeStateMachineWithObserver;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.InternalEventState;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioBabyMonitor implements BabyStationAudioSourceListener, ManualRelease {
    public static final Logger logger = TMLog.getLogger(AudioBabyMonitor.class, Level.INFO);

    public AudioManager audioManager = AudioManager.getInstance();
    /**
     * The constructor makes this monitor the source's listener. Its volumeProducer timer is
     * started on leaving OFF and stopped only when a detach completes.
     */
    public BabyStationAudioSource audioSource = new BabyStationAudioSource();
    public AudioManagerListener audioManagerListener;

    public MonitorState monitorState = MonitorState.OFF;

    public CurrentThreadListener<AudioBabyMonitorListener> listeners = new CurrentThreadListener<>();

    public AudioBabyMonitor() {
        // Relays manager start, stop and error events to this monitor's listeners, whatever
        // monitorState is, including OFF.
        audioManagerListener = new AudioManagerListener() {
            @Override
            public void onError(Exception e) {
                AudioBabyMonitor.this.listeners.notifyListeners(listener -> listener.onError(e), false);
            }

            @Override
            public void onStopped() {
                AudioBabyMonitor.this.listeners.notifyListeners(AudioBabyMonitorListener::onAudioStopped, false);
            }

            @Override
            public void onStarted() {
                AudioBabyMonitor.this.listeners.notifyListeners(AudioBabyMonitorListener::onAudioReady, false);
            }
        };

        this.audioManager.listeners.addListener(audioManagerListener);
        this.audioSource.listener = this;
    }

    /**
     * Last reported voice state: null until the first report in MONITORING, and UNDEFINED after
     * stopMonitoring.
     */
    public VoiceState voiceState;
    /**
     * Only HIGH is ever pushed here, from onEncodedData, so any LOW this observer sees comes from
     * the state machine itself; setVoiceState drops both mappings unless the monitor is
     * MONITORING.
     */
    public AutoChangeStateMachineWithObserver stateMachine = new AutoChangeStateMachineWithObserver(
            0,
            2000,
            500L, EventState.LOW, newState -> {
        logger.fine("AwakeSleeping changed by state machine to " + newState);
        if (newState == InternalEventState.HIGH) {
            logger.fine("HIGH!");
            setVoiceState(VoiceState.NOISY);
        } else if (newState == InternalEventState.LOW) {
            logger.fine("LOW!");
            setVoiceState(VoiceState.SILENT);
        }
    });

    /**
     * Leaves the monitor in ONLY_CHECK_AUDIO with the timer running even though the attach failed,
     * so stopAudio is the way back to OFF.
     */
    public void onAudioError(ErrorCallback callback, Exception e) {
        this.monitorState = MonitorState.ONLY_CHECK_AUDIO;
        this.audioSource.volumeProducer.startTimer();
        if (callback != null) {
            callback.onError(e);
        }
    }

    public void stopAudio(final ErrorCallback callback) {
        // Throws when MONITORING, so stopMonitoring must come first; it also throws when already
        // OFF, which rejects a second stop.
        Preconditions.checkState(this.monitorState == MonitorState.ONLY_CHECK_AUDIO);

        // OFF is set before the asynchronous detach, so start passes its check again even before
        // onDone has run.
        this.monitorState = MonitorState.OFF;

        SimpleAudioManagerCallback onDone = exception -> {
            logger.fine("Stop audio - when done");
            AudioBabyMonitor.this.monitorState = MonitorState.OFF;
            AudioBabyMonitor.this.audioSource.volumeProducer.stopTimer();
            if (callback != null) {
                // The manager's exception value, null or not, is passed on unchanged.
                callback.onError(exception);
            }
        };

        logger.fine("Stop audio - before call");
        this.audioManager.detachMicrophone(this.audioSource, onDone);
    }

    /**
     * The counterpart of stopAudio: attaches the microphone and leaves the monitor in
     * ONLY_CHECK_AUDIO with the volume timer running; the callback gets the manager's error.
     */
    public void start(final ErrorCallback callback) {
        // State and timer change before the attach result arrives, so a failed attach still leaves
        // ONLY_CHECK_AUDIO.
        Preconditions.checkState(this.monitorState == MonitorState.OFF);
        this.monitorState = MonitorState.ONLY_CHECK_AUDIO;
        this.audioSource.volumeProducer.startTimer();
        this.audioManager.attachMicrophone(this.audioSource, exception -> {
            if (exception != null) {
                onAudioError(callback, exception);
            } else if (callback != null) {
                // A null argument tells the caller the attach succeeded.
                callback.onError(null);
            }
        });
    }

    /**
     * The counterpart of stopMonitoring: samples are encoded again and voice states are reported.
     */
    public void startMonitoring() {
        Preconditions.checkState(this.monitorState == MonitorState.ONLY_CHECK_AUDIO);
        this.monitorState = MonitorState.MONITORING;
        this.audioSource.ready = false;
        // Runs after the switch to MONITORING, so a first call (voiceState null) or a restart
        // (voiceState UNDEFINED) always reports SILENT.
        this.setVoiceState(VoiceState.SILENT);
    }

    /**
     * Has the same precondition as stopAudio, ONLY_CHECK_AUDIO.
     */
    public void stop(ErrorCallback callback) {
        stopAudio(callback);
    }

    @Override
    public void onEncodedData(byte[] data, int size, boolean shouldDelete, RangeContainer.DataType dataType) {
        this.listeners.notifyListeners(listener -> listener.onAudioData(data, size, shouldDelete, dataType), false);
        // Other data types are forwarded but do not touch the state machine.
        if (dataType == AudioTypes.strongDataType) {
            this.stateMachine.pushState(EventState.HIGH);
        }
    }

    @Override
    public void onVolume(double v) {
        this.listeners.notifyListeners(listener -> listener.onVoiceLevelChanged(v), false);
    }

    public void stopMonitoring(final SimpleCallback callback) {
        Preconditions.checkState(this.monitorState == MonitorState.MONITORING);

        // Must come before leaving MONITORING; otherwise setVoiceState would ignore it and
        // listeners would never see UNDEFINED.
        this.setVoiceState(VoiceState.UNDEFINED);
        this.monitorState = MonitorState.ONLY_CHECK_AUDIO;
        this.audioSource.ready = true;
        // Clears the state machine's timing so the next monitoring session starts fresh.
        this.stateMachine.resetTimes();
        if (callback != null) {
            callback.onDone();
        }
    }

    public final void setVoiceState(VoiceState newVoiceState) {
        // Reports only real changes made while MONITORING, and notifies before storing the new
        // value. Example: SILENT then NOISY gives one callback, and a second NOISY gives none.
        if (this.monitorState == MonitorState.MONITORING) {
            if (newVoiceState != this.voiceState) {
                this.listeners.notifyListeners(listener -> listener.onVoiceStateChanged(newVoiceState), false);
                this.voiceState = newVoiceState;
            }
        }
    }

    @ObjectiveCName("setAudioBabyMonitorListener:")
    public void setAudioBabyMonitorListener(AudioBabyMonitorListener audioBabyMonitorListener) {
        SafeListener listenerHolder = this.listeners;
        // A listener set during a notification goes to pendingListener instead of replacing the
        // one being called.
        if (listenerHolder.notifying) {
            listenerHolder.pendingListener = audioBabyMonitorListener;
        } else {
            listenerHolder.listener = audioBabyMonitorListener;
        }
    }

    /**
     * The order is OFF, then ONLY_CHECK_AUDIO, then MONITORING; each transition method moves
     * exactly one step.
     */
    public enum MonitorState {
        OFF,
        ONLY_CHECK_AUDIO,
        MONITORING
    }
}
