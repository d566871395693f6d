/*
 * Keeps a single-observer state machine fed with a fixed state. A repeating timer pushes that
 * state whenever nothing has been pushed for longer than the period. Every push, including the
 * timer's own, records its time, so after a silence the forced push repeats about once per period.
 */
package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import java.util.Timer;
import java.util.TimerTask;

public class AutoChangeStateMachineWithObserver extends StateMachineWithObserver {
    public Timer timer;
    public long lastStateChangeTime = System.currentTimeMillis();

    public AutoChangeStateMachineWithObserver(int delayBeforeHigh, int  delayBeforeLow, long period, final EventState state, Observer observer) {
        super(delayBeforeHigh, delayBeforeLow, observer);
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                synchronized (AutoChangeStateMachineWithObserver.this) {
                    // The check is strictly greater than period, so a tick that lands exactly one
                    // period after the last push does nothing, and the forced push comes on a
                    // later tick.
                    if (System.currentTimeMillis() - lastStateChangeTime > period)
                        pushState(state);
                }
            }
        }, 0, period);
    }

    @Override
    public synchronized void pushState(EventState state) {
        super.pushState(state);
        lastStateChangeTime = System.currentTimeMillis();
    }

    @Override
    public void release() {
        super.release();

        timer.cancel();
        timer.purge();
        timer = null;
    }
}
