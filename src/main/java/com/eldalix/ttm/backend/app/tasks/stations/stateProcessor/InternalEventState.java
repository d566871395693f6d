package com.eldalix.ttm.backend.app.tasks.stations.stateProcessor;

// State in FSM
public enum InternalEventState {
    /**
     * MAY_GO states mark a pending transition that is still waiting out its delay.
     */
    MAY_GO_LOW, LOW, MAY_GO_HIGH, HIGH
}
