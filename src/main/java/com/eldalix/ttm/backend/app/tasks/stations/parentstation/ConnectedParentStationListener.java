/*
 * Extends the direct-connection state observer with callbacks for monitoring stopping with a
 * ParentStationStopReason, and for the connection being lost and later restored.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;

import javax.annotation.Nonnull;

public interface ConnectedParentStationListener extends DirectConnectionStateObserver {

    /**
     * Called when the monitoring is stopped, with the reason.
     */
    @ObjectiveCName("guiMonitoringDidStop:")
    void onMonitoringStopped(@Nonnull ParentStationStopReason reason);

    void onConnectionLost();

    void onConnectionRestored();
}
