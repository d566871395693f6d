/*
 * An output channel that plays decoded audio from a circular buffer whose reads also report the
 * data type of each range. Each call to consumeAudioData feeds two volume meters. volumeProducer
 * follows only strong audio, while volumeMeter follows everything read. Pausing still drains and
 * meters the buffer but returns no samples.
 */
package com.eldalix.ttm.backend.app.audio;

import com.eldalix.ttm.backend.app.audio.utils.AudioVolumeDataProducer;
import com.eldalix.ttm.backend.app.audio.utils.CircularShortBufferWithTimeProtection;
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;

public class ParentStationAudioDataOutput implements ManualRelease, OutputAudioSource  {

    static {
        TMLog.getLogger(ParentStationAudioDataOutput.class, Level.INFO);
    }

    public boolean paused;
    /**
     * Holds up to 80000 samples. rangeTracking is enabled in the constructor so that each read can
     * report the data type of what it returned.
     */
    public CircularShortBufferWithTimeProtection buffer = new CircularShortBufferWithTimeProtection(80000, 100L);
    public short[] outputBuffer = new short[16000];
    public short[] scratchBuffer = new short[32000];

    public AudioOutputDecoder decoder;
    public AudioVolumeDataProducer volumeProducer = new AudioVolumeDataProducer(0, 700, 0.0f);

    public AudioVolumeDataProducer volumeMeter = new AudioVolumeDataProducer(0, 200, 15.0f);
    public final String channelName;

    public ParentStationAudioDataOutput(String channelName) {
        this.channelName = channelName;
        decoder = new AudioOutputDecoder(PlatformClasses.getInstance().createOutputDecoder());
        buffer.rangeTracking = true;
        volumeProducer.startTimer();
        volumeMeter.startTimer();
    }

    @Override
    public int consumeAudioData(short[] shortBuffer, int samplesRequested) {
        // Empty buffer: the volume drops to zero and nothing is played.
        if (buffer.getAvailable() == 0) {
            volumeProducer.setInputValue(0);
            return 0;
        }

        RangeContainer.DataTypeWrapper dataTypeContainer = new RangeContainer.DataTypeWrapper();

        int readCount;
        synchronized (buffer) {
            readCount = buffer.read(shortBuffer, 0, samplesRequested, dataTypeContainer);
        }

        if (dataTypeContainer.dataType == AudioTypes.strongDataType) {
            volumeProducer.findPeak(shortBuffer);
            volumeMeter.findPeak(shortBuffer);
        }
        else {
            // Non-strong audio, such as listening data, sets the producer to zero while the meter
            // still sees its peak.
            volumeProducer.setInputValue(0);
            volumeMeter.findPeak(shortBuffer);
        }

        // Paused samples are still read and metered, then discarded by returning 0, so resuming
        // plays current audio rather than a backlog.
        if (paused) {
            return 0;
        }

        return readCount;
    }

    @Override
    public void reset() {

    }

    @Override
    public short[] getBuffer() {
        return outputBuffer;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public String getChannelName() {
        return channelName;
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    public void release() {
        // Stops the two volume timers started in the constructor.
        volumeProducer.release();
        volumeMeter.release();
    }
}
