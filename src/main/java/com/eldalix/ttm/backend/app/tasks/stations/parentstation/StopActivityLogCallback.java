package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

/**
 * The stop-activity-log RPC callback (InMonitoringActivityLogFunctionality$2) under the name the
 * UI uses.
 */
public class StopActivityLogCallback extends InMonitoringActivityLogFunctionality$2 {
    public StopActivityLogCallback(InMonitoringActivityLogFunctionality functionality) {
        super(functionality);
    }
}
