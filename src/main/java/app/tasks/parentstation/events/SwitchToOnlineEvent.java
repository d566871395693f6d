/*
 * Passes a SettableFuture to an OfflineModeListener through onSwitchToOnline, so the listener
 * receives the future held by whoever built the event.
 */
package app.tasks.parentstation.events;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationOfflineModeManager;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class SwitchToOnlineEvent implements SafeListener.SafeListenerCallback {
    private final SettableFuture future;

    @Override
    public final void invoke(Object listener) {
        SettableFuture future = this.future;
        ((ParentStationOfflineModeManager.OfflineModeListener) listener).onSwitchToOnline(future);
    }

    public SwitchToOnlineEvent(SettableFuture future) {
        this.future = future;
    }
}
