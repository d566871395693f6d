/*
 * Forwards a SettableFuture to an OfflineModeListener's onReconnectToStation, carrying the future
 * its creator holds to each listener it is invoked with.
 */
package app.tasks.parentstation.events;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationOfflineModeManager;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class ReconnectToStationEvent implements SafeListener.SafeListenerCallback {
    private final SettableFuture future;

    @Override
    public final void invoke(Object listener) {
        SettableFuture future = this.future;
        ((ParentStationOfflineModeManager.OfflineModeListener) listener).onReconnectToStation(future);
    }

    public ReconnectToStationEvent(SettableFuture future) {
        this.future = future;
    }
}
