/*
 * Passes one BatteryStatus to a BatteryStateListener's onStateChanged as a MulticastListener
 * callback, so the same status object reaches each listener it is invoked with.
 */
package app.tasks.battery.events;

import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStateListener;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

public final class BatteryStateEvent implements MulticastListener.MulticastListenerCallback {
    private final BatteryStatus status;

    @Override
    public final void invoke(Object listener) {
        BatteryStatus status = this.status;
        ((BatteryStateListener) listener).onStateChanged(status);
    }

    public BatteryStateEvent(BatteryStatus status) {
        this.status = status;
    }
}
