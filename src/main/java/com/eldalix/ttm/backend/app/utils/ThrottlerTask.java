/*
 * Timer task for Throttler that stamps lastRun with the current time before running the wrapped
 * runnable. The next call therefore waits a full interval from this run.
 */
package com.eldalix.ttm.backend.app.utils;

import java.util.TimerTask;

public class ThrottlerTask extends TimerTask {
    public final Throttler throttler;
    public final Runnable runnable;

    public ThrottlerTask(Throttler throttler, Runnable runnable) {
        this.throttler = throttler;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        throttler.lastRun = System.currentTimeMillis();
        runnable.run();
    }
}
