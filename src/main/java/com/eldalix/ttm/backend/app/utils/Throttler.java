package com.eldalix.ttm.backend.app.utils;

import java.util.Timer;

public class Throttler {
    /**
     * Time of the last run in epoch milliseconds, written by ThrottlerTask; 0 means it has never
     * run.
     */
    public long lastRun = 0;
    public long interval;
    public Timer timer;

    public Throttler(long interval) {
        this.interval = interval;
    }

    /**
     * Runs the runnable once interval has passed since the last run; a call made while a run is
     * still waiting replaces it.
     */
    public synchronized void run(Runnable runnable) {
        if (timer != null) {
            timer.cancel();
        }
        final Timer current = new Timer();
        timer = current;
        timer.schedule(new ThrottlerTask(this, () -> {
            try {
                runnable.run();
            } finally {
                current.cancel();
            }
        }), Math.max(0, lastRun + interval - System.currentTimeMillis()));
    }
}
