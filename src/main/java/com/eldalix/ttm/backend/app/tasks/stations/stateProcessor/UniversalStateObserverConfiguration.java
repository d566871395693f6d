/*
 * Holds one observer's per-machine state. Its current internal state starts at LOW, so the first
 * HIGH takes the delay path unless delayBeforeHigh is zero. The two delays are in milliseconds and
 * are compared against elapsed time. The observer callback may be null.
 */
package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

public class UniversalStateObserverConfiguration implements UniversalStateObserverConfigurationInterface {
    private static final Logger logger = TMLog.getLogger(UniversalStateObserverConfiguration.class, Level.INFO);

    public Observer observer;
    public InternalEventState currentState = InternalEventState.LOW;
    public int delayBeforeHigh;
    public int  delayBeforeLow;

    public UniversalStateObserverConfiguration(int delayBeforeHigh, int  delayBeforeLow, Observer observer) {
        this.observer = observer;
        this.delayBeforeHigh = delayBeforeHigh;
        this.delayBeforeLow = delayBeforeLow;
    }

    @Override
    public String toString() {
        return "UniversalStateObserverConfiguration{" +
                "stateObserver=" + observer +
                ", currentState=" + currentState +
                ", delayBeforeHigh=" + delayBeforeHigh +
                ", delayBeforeLow=" + delayBeforeLow +
                '}';
    }
}
