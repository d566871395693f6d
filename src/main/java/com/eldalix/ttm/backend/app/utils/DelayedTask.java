/*
 * Runs a callback once, after a delay, on its own Timer thread. Each call to schedule first
 * cancels any run that is still pending.
 */
package com.eldalix.ttm.backend.app.utils;

import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

import java.util.Timer;
import java.util.TimerTask;

public class DelayedTask implements ManualRelease {
    public Timer timer;
    public SimpleCallback callback;

    public void schedule(SimpleCallback onDone, long delay) {
        cancel();
        final Timer ownTimer = new Timer();
        timer = ownTimer;
        callback = onDone;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Inside the anonymous task this cancel resolves to TimerTask.cancel, not the
                // outer method. ownTimer.cancel then ends the one-shot timer thread, but the timer
                // and callback fields stay set.
                cancel();
                ownTimer.cancel();
                callback.onDone();
            }
        }, delay);
    }

    public void cancel() {
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        callback = null;
    }
}
