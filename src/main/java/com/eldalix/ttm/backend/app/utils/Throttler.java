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
}
