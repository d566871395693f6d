/*
 * Holds the frame count and latest fps value that FpsTimerTask updates, plus the listeners told of
 * each measurement.
 */
package com.eldalix.ttm.backend.app.video;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;

import java.util.Timer;

public class FpsCounter implements ManualRelease {
    public interface Listener {
        void onFpsMeasured(float fps);
    }

    public CurrentThreadListener<Listener> listeners = new CurrentThreadListener<>();

    public int frameCount = 0;
    public float fps = 0;
    public Timer timer;

    /**
     * Cancels any measurement timer and zeroes both counters; registered listeners are kept.
     */
    public void reset() {
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        frameCount = 0;
        fps = 0;
    }

}
