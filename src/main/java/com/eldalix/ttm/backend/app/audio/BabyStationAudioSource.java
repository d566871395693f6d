/*
 * Gates captured audio by loudness and turns it into encoded packets. Each chunk is metered and
 * stored in a delay buffer. Once ready is cleared, the delayed samples are read out, and the
 * chunk's volume pushes a HIGH or LOW event into a state machine. The transition from the previous
 * state to the new one decides how those samples reach the encoding buffer: as strong data while
 * the state is rising, high or falling, and as listening data only while transmitting. Otherwise
 * they are dropped, or the pending encoded audio is reset or flushed. Volume and encoded packets
 * both go to the single listener field, which must be set before these callbacks fire.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.audio.utils.CircularShortBufferWithDelay;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.InternalEventState;
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.StateMachineWithObserver;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class BabyStationAudioSource implements InputAudioSource, ManualRelease {

    public static final Logger logger = TMLog.getLogger(BabyStationAudioSource.class, Level.INFO);

    public final AudioManager audioManager = AudioManager.getInstance();
    public final AudioVolumeDataProducer volumeProducer = new AudioVolumeDataProducer(300, 700, 0.0f);
    /**
     * Both writes and reads lock this object. Each read leaves its delay count of samples unread,
     * so outgoing audio lags the input.
     */
    public final CircularShortBufferWithDelay delayBuffer = new CircularShortBufferWithDelay(16000, 50);
    /**
     * Sized to the delay buffer's bufferSize, so any single read fits.
     */
    public short[] delayedSamples = new short[delayBuffer.bufferSize];
    public final AudioInputEncodingBuffer encodingBuffer;

    public AudioVolumeDataProducer.AudioVolumeListener volumeListener = (volume, producer) -> {
        this.listener.onVolume(volume);
    };

    /**
     * Starts true, so incoming chunks are only buffered until a caller clears it.
     */
    public boolean ready = true;
    /**
     * When true, quiet audio is still sent as listening data. When false, quiet stretches are not
     * sent, and pending strong audio is reset or flushed.
     */
    public boolean transmitting = false;
    public BabyStationAudioSourceListener listener;

    public StateMachineWithObserver stateMachine;

    public BabyStationAudioSource() {
        this.encodingBuffer = new AudioInputEncodingBuffer(PlatformClasses.getInstance().createInputEncoder(), true);
        // Forwards each packet to listener and drops the codec type and buffer arguments.
        encodingBuffer.encodedDataProcessor = (data, codecType, buffer, samples, marker, dataType) -> listener.onEncodedData(data, samples, marker, dataType);

        stateMachine = new StateMachineWithObserver(50, 2000, null);
        volumeProducer.listeners.addListener(volumeListener);
    }

    @Override
    public void processAudioData(short[] samples) {
        double volume = volumeProducer.computeVolume(samples);

        synchronized (delayBuffer) {
            delayBuffer.writeShorts(samples, samples.length);
        }

        // while ready is set, samples are only buffered
        if (ready)
            return;

        int usedLen;
        synchronized (delayBuffer) {
            // Reads all but delay samples. For example, 1200 available with a delay of 800 reads
            // 400, and fewer than 800 available reads none.
            usedLen = delayBuffer.readShorts(delayedSamples, Math.max(delayBuffer.getAvailable() - delayBuffer.delay, 0));
        }

        // update state machine
        InternalEventState prevState = stateMachine.configuration.currentState;
        EventState event;
        // The comparison is strict, so a volume exactly at the threshold counts as LOW.
        if (volume > 0.2857142857142857) {
            event = EventState.HIGH;
        }
        else {
            event = EventState.LOW;
        }

        // The current state is sampled before and after this push, so the branches below act on
        // the transition, not just the new state.
        stateMachine.pushState(event);

        InternalEventState nextState = stateMachine.configuration.currentState;

        // switch MAY_GO_HIGH -> LOW
        if ((prevState == InternalEventState.MAY_GO_HIGH) && nextState == InternalEventState.LOW) {
            if (this.transmitting) {
                encodingBuffer.writeSamples(delayedSamples, usedLen, false, AudioTypes.listeningDataType);
            }
            else {
                // A rise that fell back to LOW without transmitting resets the encoding buffer's
                // pending data under its lock, so the strong samples written during the rise are
                // not sent.
                synchronized (encodingBuffer) {
                    encodingBuffer.buffer.reset();
                }
            }
            return;
        }

        // Any rising, high or falling state sends the chunk as strong data, whether or not
        // transmitting is set.
        if (nextState == InternalEventState.MAY_GO_HIGH || nextState == InternalEventState.HIGH || nextState == InternalEventState.MAY_GO_LOW) {
            encodingBuffer.writeSamples(delayedSamples, usedLen, false, AudioTypes.strongDataType);
            return;
        }

        // switch MAY_GO_LOW -> LOW
        if (prevState == InternalEventState.MAY_GO_LOW && nextState == InternalEventState.LOW) {
            if (this.transmitting) {
                encodingBuffer.writeSamples(delayedSamples, usedLen, false, AudioTypes.listeningDataType);
            }
            else {
                // When a loud stretch ends without transmitting, flush pushes out the strong audio
                // still pending instead of discarding it.
                encodingBuffer.flush();
            }
            return;
        }

        // What remains is a quiet state with no transition of interest, and audio is sent only
        // while transmitting.
        if (!this.transmitting) {
            logger.fine("No additional processing");
            return;
        }

        encodingBuffer.writeSamples(delayedSamples, usedLen, false, AudioTypes.listeningDataType);
    }
}
