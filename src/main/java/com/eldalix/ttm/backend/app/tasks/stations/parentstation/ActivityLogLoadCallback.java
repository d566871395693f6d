package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

/**
 * The activity-log load callback (InMonitoringActivityLogFunctionality$1) under the name the UI
 * uses.
 */
public class ActivityLogLoadCallback extends InMonitoringActivityLogFunctionality$1 {
    public ActivityLogLoadCallback(InMonitoringActivityLogFunctionality functionality, ErrorCallback errorCallback) {
        super(functionality, errorCallback);
    }
}
