/*
 * Wraps a Runnable that is handed to PlatformThreading either after a delay on a fresh Timer or at
 * once through runNow. schedule, start, runNow and cancelTimer synchronize on the instance. Each
 * schedule and each runNow cancels the previous timer, so at most one timed run is pending. After
 * release clears the task, runNow only logs a warning and isActive returns false.
 */
package com.eldalix.ttm.backend.app.utils;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class for managing posponed tasks. Basically works like delay / runnable, but can be canceled or just
 * "run now".
 */
public class PosponedTask implements ManualRelease {
    public static final Logger LOG = TMLog.getLogger(PosponedTask.class, Level.INFO);

    /**
     * Delay used by start; schedule can be given a different one.
     */
    public final long delay;
    public Runnable task;
    public Timer timer;

    public PosponedTask(Runnable task, long delay) {
        this.delay = delay;
        this.task = task;
    }

    public synchronized void schedule(long delay) {
        cancelTimer();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Clearing the timer before the task runs makes isPending false. This cancelTimer
                // is the outer synchronized method, because TimerTask has no method with that
                // name.
                cancelTimer();
                LOG.fine("Posponed task " + this + ", run from timer " + task);
                Preconditions.checkNotNull(task);
                PlatformThreading.execute(task);
            }
        }, delay);
    }

    public synchronized void start() {
        schedule(delay);
    }

    public synchronized void runNow() {
        if (task == null) {
            LOG.warning("Failed to run posponed task " + this + ". Cannot use runNow after release!");
            return;
        }
        LOG.fine("Posponed task " + this + ", run from runNow " + task);

        // Cancels any pending timed run, so the task does not run a second time when the timer
        // fires.
        cancelTimer();
        PlatformThreading.execute(task);
    }

    public synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Reports whether a run is scheduled and has not happened yet.
     */
    public synchronized boolean isPending() {
        return timer != null;
    }

    public synchronized boolean isActive() {
        return task != null;
    }

    @Override
    public void release() {
        cancelTimer();
        task = null;
    }

}
