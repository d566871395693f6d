/*
 * Turns sampled audio into a smoothed volume level between 0 and 1 and pushes it to listeners.
 * Callers feed sample arrays through computeVolume, which stores a peak as inputValue. A Timer
 * started by startTimer fires every 70 ms. While any listener is registered, it posts work to the
 * main thread that converts inputValue with smoothVolume and delivers the result. volume,
 * inputValue and lastUpdateTime are shared between the feeding thread and the main thread.
 */
package com.eldalix.ttm.backend.app.audio.utils;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AudioVolumeDataProducer implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(AudioVolumeDataProducer.class, Level.INFO);

    public Timer timer;

    // 0 - 1
    public double volume;

    public int inputValue;
    public final double calibration;
    public double sensitivity = 0.5f;

    public long lastUpdateTime;
    /**
     * Minimum times, in System.currentTimeMillis units, for a full swing of volume upward or
     * downward; the constructor floors both at 1 so the step fractions stay finite.
     */
    public int riseTime, fallTime;


    public interface AudioVolumeListener {
        void onVolumeChanged(double currentVolume, AudioVolumeDataProducer sender);
    }

    public AudioVolumeDataProducer(final int riseTime, final int fallTime, final float calibration) {
        this.calibration = calibration;
        this.fallTime = Math.max(fallTime, 1);
        this.riseTime = Math.max(riseTime, 1);
    }


    public MulticastListener<AudioVolumeListener> listeners = new MulticastListener<>();

    public double computeVolume(final short[] data) {
        int nSamples = data.length;

        // The value returned is the smoothed volume from the last timer tick, not a level computed
        // from this data.
        return findPeak(data);
    }

    // Peak over every 15th sample
    public double findPeak(final short[] data) {
        // Starts from the first sample, so an empty array throws ArrayIndexOutOfBoundsException;
        // the peak is the largest signed value, not the largest magnitude.
        int peakValue = data[0];
        for (int i = 15; i < data.length; i += 15) {
            if (data[i] > peakValue) {
                peakValue = data[i];
            }
        }
        return setInputValue(peakValue);
    }

    /**
     * Besides cancelling the timer as stopTimer does, this also releases the listener collection.
     */
    public void release() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        listeners.release();
    }

    public double setInputValue(final int inputValue) {
        // The first input seeds lastUpdateTime, so the first smoothing step measures elapsed time
        // from here rather than from zero.
        if (lastUpdateTime == 0) {
            lastUpdateTime = System.currentTimeMillis();
        }
        this.inputValue = inputValue;
        return volume;
    }

    /**
     * Moves the volume towards the level of the last input value, limited by the rise and fall times.
     */
    public static double smoothVolume(final AudioVolumeDataProducer me) {
        long now = System.currentTimeMillis();
        long timeDiff = now - me.lastUpdateTime;
        logger.fine("Time diff: " + timeDiff);

        int inputValue = me.inputValue;
        // Example: inputValue 1000, calibration 0 and sensitivity 0.5 give 60 - 49 = 11, so the
        // target is 11 / 37 ≈ 0.30; an input of 0 yields negative infinity, which the Math.max
        // below turns into 0.
        final double db = 20 * Math.log10(inputValue) - 49 + me.calibration;

        double newDb = Math.max(0, db + 30 * (me.sensitivity - 0.5));
        logger.fine("Db: " + newDb + " value: " + inputValue);

        double hwValue = Math.min(newDb / 37, 1);

        logger.fine("Current before " + me.volume + " hw value: " + hwValue + " timeDiff: " + timeDiff);
        if (me.volume > hwValue) {
            // Each step moves volume by at most timeDiff / fallTime and never past the target;
            // with fallTime 500 and 70 ms between calls, volume drops at most 0.14 per call.
            me.volume = Math.max(me.volume - ((float) Math.min(timeDiff, me.fallTime) / me.fallTime), hwValue);
        } else {
            if (me.volume < hwValue) {
                me.volume = Math.min(me.volume + ((float) Math.min(timeDiff, me.riseTime) / me.riseTime), hwValue);
            }
        }
        logger.fine("Current after: " + me.volume);

        me.lastUpdateTime = now;

        return me.volume;
    }

    public synchronized void startTimer() {
        // Calling this twice without stopTimer in between throws IllegalStateException.
        Preconditions.checkState(timer == null, "Timer is already running");

        timer = new Timer();


        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                final boolean shouldCompute;
                // When no listener is registered, the tick does nothing, so volume and
                // lastUpdateTime stop changing until one is added.
                synchronized (listeners) {
                    shouldCompute = !listeners.listeners.isEmpty();
                }
                if (shouldCompute) {
                    // Both the smoothing and the listener callbacks run on the main thread, so
                    // listeners always receive updates there.
                    PlatformThreading.runOnMainThread(() -> {
                        volume = AudioVolumeDataProducer.smoothVolume(AudioVolumeDataProducer.this);

                        listeners.forEachListener(listener -> {
                            logger.fine("Update voice level on PS: " + volume);
                            listener.onVolumeChanged(volume, AudioVolumeDataProducer.this);
                        });
                    });
                }
            }
        }, 0, 70);

    }


    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }


}
