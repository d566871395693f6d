package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

// State in FSM
public enum EventState {
    /**
     * External input level, fed in through pushState or setState.
     */
    LOW, HIGH
}
