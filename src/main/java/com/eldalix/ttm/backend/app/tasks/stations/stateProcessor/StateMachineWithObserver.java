/*
 * Wraps the universal machine around one observer configuration built from the given delays. It
 * keeps that configuration in a field, so its state and observer can be reached directly.
 */
package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

import com.google.common.collect.Lists;

public class StateMachineWithObserver extends UniversalEventStateMachine implements UniversalStateObserverConfigurationInterface {
    public UniversalStateObserverConfiguration configuration;

    public StateMachineWithObserver(int delayBeforeHigh, int delayBeforeLow, Observer observer) {
        super(Lists.newArrayList(new UniversalStateObserverConfiguration(delayBeforeHigh, delayBeforeLow, observer)));
        configuration = this.observers.get(0);
    }
}
