/*
 * Debounces the fall to LOW. HIGH is applied at once. The first LOW from the unset state is also
 * applied at once. A LOW that follows HIGH is applied only after delayMillis passes with no HIGH
 * in between. Each applied change goes to the listeners. Example with delay 500: HIGH at 0
 * applies; LOW at 100 starts a timer; HIGH at 300 cancels it; LOW at 400 starts a new one that
 * applies LOW at 900.
 */
package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DelayedLowStateMachine implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(DelayedLowStateMachine.class, Level.INFO);

    public interface Listener {
        void onStateChanged(EventState state);
    }

    public final long delayMillis;

    public Timer timer;
    public EventState state = null;
    public MainThreadListener<Listener> listeners = new MainThreadListener<>();


    public DelayedLowStateMachine(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    /**
     * Shared by setState and the timer task; nulling the field lets the next LOW after HIGH
     * schedule a fresh timer.
     */
    public final synchronized void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public final void setInnerState(EventState innerState) {
        this.state = innerState;
        logger.fine("Set state (inner}: " + innerState);

        listeners.notifyListeners(listener -> listener.onStateChanged(this.state), false);
    }

    public synchronized void setState(EventState outerState) {
        logger.fine("Set state (outer}: " + outerState + " current: " + state);

        // Runs before the equality check, so a HIGH repeated while already HIGH still cancels a
        // pending LOW.
        if (outerState == EventState.HIGH)
            cancelTimer();

        if(outerState == state) {
            return;
        }

        if(outerState == EventState.LOW && state == EventState.HIGH) {
            // A LOW repeated while a timer is pending does not restart it, so the delay is
            // measured from the first LOW.
            if(timer == null) {
                 final Timer delayTimer = new Timer();
                 timer = delayTimer;

                 timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        synchronized (DelayedLowStateMachine.this) {
                            // If this timer was cancelled and replaced after the task began
                            // waiting for the lock, the stale task must not apply LOW.
                            if (DelayedLowStateMachine.this.timer != delayTimer)
                                return;
                            DelayedLowStateMachine.this.setInnerState(EventState.LOW);
                            DelayedLowStateMachine.this.cancelTimer();
                        }
                    }
                }, delayMillis);
            }
        } else if (outerState == EventState.LOW && state == null){
            setInnerState(EventState.LOW);
        } else if (outerState == EventState.HIGH) {
            setInnerState(EventState.HIGH);
        }
    }
}
