/*
 * Takes the frames counted since the previous run as the fps and resets the count. The value reads
 * as frames per second only when the task runs once a second.
 */
package com.eldalix.ttm.backend.app.video;

import java.util.TimerTask;

public class FpsTimerTask extends TimerTask {
    public final FpsCounter counter;

    public FpsTimerTask(FpsCounter counter) {
        this.counter = counter;
    }

    @Override
    public void run() {
        counter.fps = 1.0f * counter.frameCount;
        counter.frameCount = 0;

        counter.listeners.notifyListeners(listener -> listener.onFpsMeasured(counter.fps), false);
    }
}
