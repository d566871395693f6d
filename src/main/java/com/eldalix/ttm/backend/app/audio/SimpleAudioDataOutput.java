/*
 * A plain output channel: append decodes each incoming packet through an AudioOutputDecoder into a
 * scratch array, then queues the samples in a time-protected circular buffer. consumeAudioData
 * drains that buffer for playback. There is no pause or reset.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.CircularShortBufferWithTimeProtection;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SimpleAudioDataOutput implements OutputAudioSource {
    public static final Logger logger = TMLog.getLogger(SimpleAudioDataOutput.class, Level.INFO);

    public short[] buffer = new short[16000];
    /**
     * Decode target for one packet, 48000 shorts.
     */
    public short[] scratchBuffer = new short[48000];
    /**
     * Queue of up to 48000 decoded samples awaiting playback.
     */
    public CircularShortBufferWithTimeProtection circularBuffer = new CircularShortBufferWithTimeProtection(48000, 50L);
    public AudioOutputDecoder.Decoder decoder;
    public AudioOutputDecoder outputDecoder;
    public final String channelName;

    public SimpleAudioDataOutput() {
        this("defaultChannelName");
    }

    public SimpleAudioDataOutput(String channelName) {
        this.decoder = PlatformClasses.getInstance().createOutputDecoder();
        this.outputDecoder = new AudioOutputDecoder(decoder);
        this.channelName = channelName;
    }

    /**
     * Decodes one packet of length-prefixed encoded frames and queues the samples for playback.
     */
    public void append(byte[] data) {
        // decoded is the number of samples written to scratchBuffer, and only that many are
        // queued.
        int decoded = outputDecoder.decode(data, scratchBuffer);
        circularBuffer.writeShorts(scratchBuffer, decoded);
    }

    @Override
    public int consumeAudioData(short[] buffer, int samplesRequested) {
        int readed = circularBuffer.readShorts(buffer, samplesRequested);
        logger.fine("Consume audio data " + samplesRequested + ", " + readed);
        // A partial read is logged as a shortfall, while an empty read returns 0 without that
        // message.
        if (readed < samplesRequested && readed != 0) {
            logger.fine("NO ENOUGH DATA! readed: " + readed + " requested: " + samplesRequested);
        }
        return readed;
    }

    @Override
    public void reset() {}

    @Override
    public short[] getBuffer() {
        return buffer;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public boolean isPaused() {
        // Pausing is not supported: setPaused does nothing and this always returns false.
        return false;
    }

    @Override
    public void setPaused(boolean paused) {}
}
