/*
 * Defines three event types with no behaviour: one carries a parent-station error that may be
 * null, and the other two carry no data.
 */
package com.eldalix.android.babymonitor3g.event;

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError;

import javax.annotation.Nullable;

public class Events {

    public static class ErrorOnParentStation {
        public ParentStationError error;

        public ErrorOnParentStation(@Nullable ParentStationError error) {
            this.error = error;
        }
    }

    public static class OfflineModeStarted {

    }

    public static class MonitoringStoppedEvent {

    }

}
