/*
 * Reports why monitoring stopped: invoke casts the listener to ConnectedParentStationListener and
 * calls onMonitoringStopped with the stored ParentStationStopReason.
 */
package app.tasks.parentstation.events;

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ConnectedParentStationListener;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationStopReason;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class StopReasonEvent implements SafeListener.SafeListenerCallback {
    private final ParentStationStopReason stopReason;

    @Override
    public final void invoke(Object listener) {
        ParentStationStopReason stopReason = this.stopReason;
        ((ConnectedParentStationListener) listener).onMonitoringStopped(stopReason);
    }

    public StopReasonEvent(ParentStationStopReason stopReason) {
        this.stopReason = stopReason;
    }
}
