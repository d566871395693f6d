package com.eldalix.ttm.backend.app.video;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Measures video quality collecting FPS samples.
 *
 * It is monitoring "state" of video condition and reports condition changes only if this condition is stable.
 *
 * It is detecting these conditions:
 * - OK - condition is stream is stable and smooth
 * - NOT_INCOMING - fps as low as zero occurs.
 * - SLOW - there are consecutive fps samples that indicate, that video receiving is alive, but streaming is slow.
 *
 * Condition is calculated from fps samples and it's stability is continuosly checked.
 * If condition is for STABLE_REQUIRED times constant, then this "condition" "overrides" the current condition.
 *
 * Developer is alerted about applied condition changes by overriden VideoConditionMeterListener
 */

public class VideoConditionMeter implements ManualRelease {
    static {
        TMLog.getLogger(VideoConditionMeter.class, Level.INFO);
    }

    /**
     * At most this many of the newest fps samples form the moving average.
     */
    private static final int SAMPLE_COUNT = 5;
    /**
     * A different condition must be seen this many times in a row before it replaces the current
     * one.
     */
    private static final int STABLE_REQUIRED = 5;


    public FpsCounter fpsCounter = new FpsCounter();
    public VideoCondition condition = VideoCondition.OK;
    public VideoCondition pendingCondition = null;
    public int pendingCount = 0;
    public CurrentThreadListener<VideoConditionMeterListener> listeners = new CurrentThreadListener<>();
    public ArrayList<Float> fpsSamples = new ArrayList<>();

    public VideoConditionMeter() {
        FpsCounter.Listener fpsListener = new FpsCounter.Listener() {
            @Override
            public void onFpsMeasured(float fps) {
                // The newest sample goes first, so removing index SAMPLE_COUNT drops the oldest.
                // The list is never empty here, so the division below is safe from zero.
                fpsSamples.add(0, fps);
                if (fpsSamples.size() > SAMPLE_COUNT) fpsSamples.remove(SAMPLE_COUNT);

                float avg = 0;
                for (float avgSample: fpsSamples) {
                    avg += avgSample;
                }
                // With samples 12, 12, 0, 0, 0 the average is 4.8, which counts as SLOW.
                avg = avg / fpsSamples.size();

                // Reseting "NOT_INCOMING" condition just when video occurs again.
                if (fps > 0 && condition == VideoCondition.NOT_INCOMING) {
                    // This path skips the STABLE_REQUIRED wait, so recovery is reported
                    // immediately.
                    condition = VideoCondition.OK;
                    pendingCondition = null;
                    listeners.notifyListeners(listener -> notifyListener(VideoCondition.OK, listener), false);
                    return;
                }

                // Thresholds: average above 10 is OK, above 0 is SLOW, otherwise NOT_INCOMING.
                if (avg > 10) {
                    applyCondition(VideoConditionMeter.this, VideoCondition.OK);
                    return;
                }

                if (avg > 0) {
                    applyCondition(VideoConditionMeter.this, VideoCondition.SLOW);
                    return;
                }
                applyCondition(VideoConditionMeter.this, VideoCondition.NOT_INCOMING);
            }
        };
        // Stores the listener as pending while the counter's listeners are being dispatched.
        SafeListener safeListener = fpsCounter.listeners;
        if (safeListener.notifying) {
            safeListener.pendingListener = fpsListener;
        } else {
            safeListener.listener = fpsListener;
        }
    }

    public static void applyCondition(VideoConditionMeter meter, VideoCondition condition_) {
        // Seeing the current condition again clears any pending change, so a streak must be
        // unbroken.
        if (meter.condition == condition_) {
            meter.pendingCondition = null;
        } else {
            if (meter.pendingCondition != null && meter.pendingCondition == condition_) {
                meter.pendingCount += 1;
                // The first sighting sets the count to 1, so a change needs 5 consecutive calls to
                // be applied.
                if (meter.pendingCount == STABLE_REQUIRED) {
                    meter.condition = condition_;
                    meter.pendingCondition = null;

                    meter.listeners.notifyListeners(listener -> notifyListener(condition_, listener), false);
                }
            } else {
                // A new candidate condition restarts the count from 1.
                meter.pendingCondition = condition_;
                meter.pendingCount = 1;
            }
        }
    }

    public static void notifyListener(VideoCondition condition_, VideoConditionMeterListener listener) {
        listener.onCondition(condition_);
    }
}
