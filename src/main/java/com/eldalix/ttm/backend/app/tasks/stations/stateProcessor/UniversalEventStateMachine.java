/*
 * Turns a stream of pushed HIGH/LOW samples into per-observer four-state hysteresis. Each push
 * records when HIGH or LOW was last seen, then moves every configuration at most one step. Changes
 * are judged only on pushes, with no timer. So MAY_GO_HIGH becomes HIGH only on a later HIGH push
 * that comes more than delayBeforeHigh milliseconds after the last LOW push. MAY_GO_LOW is handled
 * the same way.
 */
package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UniversalEventStateMachine implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(UniversalEventStateMachine.class, Level.INFO);

    public ArrayList<UniversalStateObserverConfiguration> observers;
    public long lastHighTime;
    public long lastLowTime;

    public UniversalEventStateMachine(ArrayList<UniversalStateObserverConfiguration> observers) {
        this.observers = observers;
        resetTimes();
    }

    public void pushState(EventState externalState) {
        logger.finest("Push state: " + externalState);
        // Read once, so every configuration in this push is measured against the same instant.
        long now = new Date().getTime();

        // Stamped before the loop. On a HIGH push, lastLowTime still holds the previous LOW, which
        // is what the MAY_GO_HIGH check measures from.
        if (externalState == EventState.HIGH)
            lastHighTime = now;

        if (externalState == EventState.LOW)
            lastLowTime = now;

        for (UniversalStateObserverConfiguration configuration : observers) {
            logger.finest("Updating observer " + configuration);


            // The snapshot makes the conditions below mutually exclusive, so one push cannot chain
            // LOW to MAY_GO_HIGH to HIGH. Example with delayBeforeHigh 200: LOW at 0, then HIGH at
            // 50 gives MAY_GO_HIGH. HIGH at 150 stays, since 150 is not over 200. HIGH at 250
            // gives HIGH.
            InternalEventState internalState = configuration.currentState;

            // HIGH incoming state
            if (externalState == EventState.HIGH) {
                // LOW internal state and nonzero delay - may go high
                if (internalState == InternalEventState.LOW && configuration.delayBeforeHigh != 0) {
                    configuration.currentState = InternalEventState.MAY_GO_HIGH;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.MAY_GO_HIGH);
                }

                // LOW internal state and zero delay - go high
                if (internalState == InternalEventState.LOW && configuration.delayBeforeHigh == 0) {
                    configuration.currentState = InternalEventState.HIGH;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.HIGH);
                }

                // may go HIGH state and enough time elapsed - go high
                if (internalState == InternalEventState.MAY_GO_HIGH && now - lastLowTime > configuration.delayBeforeHigh) {
                    configuration.currentState = InternalEventState.HIGH;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.HIGH);
                }

                // may go LOW state - go HIGH
                if (internalState == InternalEventState.MAY_GO_LOW) {
                    configuration.currentState = InternalEventState.HIGH;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.HIGH);
                }
            }

            // LOW incomming state
            if (externalState == EventState.LOW) {
                // may go high and got LOW - no GO
                if (internalState == InternalEventState.MAY_GO_HIGH) {
                    configuration.currentState = InternalEventState.LOW;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.LOW);
                }

                // HIGH state and nonzero delay - may go LOW
                if (internalState == InternalEventState.HIGH && configuration.delayBeforeLow != 0) {
                    configuration.currentState = InternalEventState.MAY_GO_LOW;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.MAY_GO_LOW);
                }

                // HIGH state and zero delay - go LOW
                if (internalState == InternalEventState.HIGH && configuration.delayBeforeLow == 0) {
                    configuration.currentState = InternalEventState.LOW;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.LOW);
                }

                // may go LOW and enough time passed - GO LOW
                if (internalState == InternalEventState.MAY_GO_LOW && now - lastHighTime > configuration.delayBeforeLow) {
                    configuration.currentState = InternalEventState.LOW;
                    if (configuration.observer != null)
                        configuration.observer.onStateChanged(InternalEventState.LOW);
                }
            }
        }
    }

    /**
     * Called by the constructor, so the first delays are measured from construction time.
     */
    public void resetTimes() {
        lastLowTime = new Date().getTime();
        lastHighTime = new Date().getTime();
    }

    @Override
    public void release() {
        // Only drops the callbacks. Later pushes still advance each state, but the null checks
        // skip notification.
        Iterator<UniversalStateObserverConfiguration> iterator = this.observers.iterator();

        while (iterator.hasNext()) {
            UniversalStateObserverConfiguration observer = iterator.next();
            observer.observer = null;
        }
    }
}
