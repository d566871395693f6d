/*
 * Counts down to an idle deadline on a java.util.Timer that ticks once a second. It can fire a
 * warning callback a set time before the deadline, then fires the idle callback, and sends
 * observers the remaining millis on each tick. Every callback is posted to the main thread. start
 * always calls stop first, and stop clears the deadlines, so a tick that was already queued
 * returns early.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nullable;

public class IdleTimer {
    public interface Observer {
        void onTick(long timeRemaining);
    }

    public Timer timer = null;
    public SimpleCallback idleCallback;
    public SimpleCallback warningCallback;
    /**
     * Millis before the idle deadline at which the warning fires; null disables the warning.
     */
    public Long warningDelay;
    public MulticastListener<Observer> observers = new MulticastListener<>();

    public Long idleAt = null;
    public Long warningAt = null;
    public boolean warningSent = false;

    public IdleTimer(SimpleCallback idleCallback, @Nullable Long warningDelay, @Nullable SimpleCallback warningCallback) {
        this.idleCallback = idleCallback;
        this.warningDelay = warningDelay;
        this.warningCallback = warningCallback;
    }

    public void start(long idleDelayMillis, long noticeBeforeIdle) {
        // Cancels any running timer and clears warningSent, so a restart can warn again.
        stop();

        long now = System.currentTimeMillis();
        idleAt = now + idleDelayMillis;

        if (this.warningDelay != null) {
            // Example: with idleDelayMillis 60000 and warningDelay 10000, the warning is due at
            // now + 50000.
            warningAt = idleDelayMillis - this.warningDelay + now;
        }

        timer = new Timer();
        // The first tick comes after noticeBeforeIdle millis, then one every 1000. Deadlines are
        // measured from this call, not from the first tick.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                // Copied to locals because stop() below nulls the fields partway through this
                // tick.
                final Long idle = idleAt;
                final Long warning = warningAt;
                if (idle == null) return;
                final long timeRemaining = idle - now;

                // warningSent makes the warning fire at most once per start.
                if (warning != null && now >= warning && !warningSent) {
                    warningSent = true;

                    if (warningCallback != null) {
                        PlatformThreading.runOnMainThread(() -> onWarning());
                    }
                }

                if (now >= idle) {
                    // Cancelling here makes the idle callback fire once.
                    stop();
                    PlatformThreading.runOnMainThread(() -> onIdle());
                }

                // Observers still get the final tick, where timeRemaining is zero or negative.
                PlatformThreading.runOnMainThread(() -> notifyObservers(timeRemaining));
            }
        }, noticeBeforeIdle, 1000);
    }

    public void onIdle() {
        idleCallback.onDone();
    }

    public void onWarning() {
        warningCallback.onDone();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        idleAt = null;
        warningAt = null;
        warningSent = false;
    }

    @Nullable
    public Long getRemainingTime() {
        if (idleAt == null) return null;
        long now = System.currentTimeMillis();
        return idleAt - now;
    }

    public void notifyObservers(long timeRemaining) {
        observers.forEachListener(listener -> listener.onTick(timeRemaining));
    }
}
