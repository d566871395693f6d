/*
 * Streams microphone audio to a remote peer and reports its volume. Samples reach the anonymous
 * InputAudioSource, which feeds both the volume producer and the encoding buffer. Encoded chunks
 * go into CompressedAudioBuffersForPacket, whose listener wraps each finished buffer in an
 * AudioPacket and sends it through the communication provider. Volume readings reach main-thread
 * listeners through onVolume. start and stop are synchronized and guarded by microphoneAttached,
 * so repeated calls to either one do not attach or detach twice.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.audio.AudioInputEncodingBuffer;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.InputAudioSource;
import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.CompressedAudioBuffersForPacket;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

public class PushToTalkFunctionality implements DirectConnectionStateObserver, ManualRelease {
    public static Logger logger = TMLog.getLogger(PushToTalkFunctionality.class, Level.INFO);
    @Weak
    public CommunicationProvider communicationProvider;

    public interface PushToTalkListener {
        void onVolume(double volume);
    }

    /**
     * This is set to true as soon as attaching begins, not when it succeeds, and onAttached clears
     * it if the attach fails.
     */
    public boolean microphoneAttached = false;
    public WeakMainThreadListener<PushToTalkListener> listeners;

    public final AudioManager audioManager;

    public final AudioVolumeDataProducer volumeDataProducer;
    public final AudioVolumeDataProducer.AudioVolumeListener volumeListener;
    public final AudioInputEncodingBuffer encodingBuffer;
    public final CompressedAudioBuffersForPacket compressedBuffers;
    /**
     * The same instance is handed to attachMicrophone and detachMicrophone, so replacing it while
     * attached would detach a different source than the one in use.
     */
    public InputAudioSource audioSource;

    public PushToTalkFunctionality(CommunicationProvider communicationProvider) {
        this.listeners = new WeakMainThreadListener<>();
        this.audioManager = AudioManager.getInstance();
        this.volumeDataProducer = new AudioVolumeDataProducer(300, 700, 12);
        this.encodingBuffer = new AudioInputEncodingBuffer(PlatformClasses.getInstance().createInputEncoder(), false);
        this.compressedBuffers = new CompressedAudioBuffersForPacket();
        this.audioSource = new InputAudioSource() {
            @Override
            public void processAudioData(short[] values) {
                volumeDataProducer.computeVolume(values);
                encodingBuffer.writeSamples(values, values.length, false, AudioTypes.strongDataType);
            }
        };
        this.communicationProvider = communicationProvider;

        // This is the second stage of the pipeline: each encoded chunk is appended to the packet
        // buffers, which call the listener below once they have a buffer to send.
        this.encodingBuffer.encodedDataProcessor = ((buffer1, sequenceId, sampleRate, channels, dataType, timestamp) -> {
            logger.finest("Encoded part size " + channels);
            this.compressedBuffers.writeAudio(buffer1, channels, dataType, timestamp);
        });
        this.compressedBuffers.listener = (buffer, channels, strongDataType) -> {
            logger.finest("Sending message with data len " + buffer.length);
            this.communicationProvider.sendMessage(new Messages.AudioPacket(buffer, channels));
        };
        this.volumeListener = (volume, producer) -> {
            logger.fine("PTT volume " + volume);
            this.listeners.dispatch(listener -> listener.onVolume(volume), false);
        };
        // Without this registration the volume timer would run with no one to notify, so onVolume
        // would never fire.
        this.volumeDataProducer.listeners.addListener(volumeListener);
    }

    /**
     * On failure this clears microphoneAttached and passes the error to the callback. On success it
     * starts the volume timer, calls the callback with a null error and logs an analytics event.
     */
    public void onAttached(ErrorCallback callback, Exception e) {
        if (e != null) {
            logger.severe("Cannot attach microphone! " + e);
            this.microphoneAttached = false;
            if (callback != null) {
                callback.onError(e);
            }
        } else {
            this.volumeDataProducer.startTimer();
            if (callback != null) {
                callback.onError(e);
            }
            AnalyticsEventLogger.getInstance().inbound.logEvent("feature_microphone_started", null);
        }
    }

    /** Attaches the microphone; onAttached reports the result. Does nothing while it is attached. */
    public synchronized void start(@Nullable ErrorCallback callback) {
        if (microphoneAttached) return;
        // The flag is set before the asynchronous attach, so a second start that comes in while
        // attaching returns at the guard.
        microphoneAttached = true;
        audioManager.attachMicrophone(this.audioSource, e -> onAttached(callback, e));
    }

    @ObjectiveCName("stopIfNotRunningWithCallback:")
    public synchronized void stop(@Nullable ErrorCallback callback) {
        if (microphoneAttached) {
            microphoneAttached = false;
            // The timer only runs after a successful attach, started in onAttached, so stopping it
            // here ends the volume callbacks.
            volumeDataProducer.stopTimer();
            // The reset is done while holding the encoding buffer's lock and drops leftover
            // samples, so a later start does not send audio from this session.
            synchronized (encodingBuffer) {
                encodingBuffer.buffer.reset();
            }
            // Discards partly filled packet data for the same reason, so the next session starts
            // with empty buffers.
            compressedBuffers.inputBuffer.byteBuffer.reset();
            audioManager.detachMicrophone(this.audioSource, e -> {
                if (e != null) {
                    logger.severe("Cannot Dettach microphone! " + e);
                }
                if (callback != null) {
                    callback.onError(e);
                }
            });
        } else {
            // When nothing is attached, the callback is still answered at once with a null error.
            if (callback != null) {
                callback.onError(null);
            }
        }
    }

    @Override
    public void onDirectConnectionEnabled(boolean enabled) {
        compressedBuffers.onDirectConnectionEnabled(enabled);
    }

    @Override
    public void release() {
        // Detaches the microphone and stops the volume timer when talking.
        stop(null);
    }
}
