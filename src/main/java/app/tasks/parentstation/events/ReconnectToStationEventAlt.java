/*
 * Delivers a stored SettableFuture to an OfflineModeListener by calling onReconnectToStation when
 * invoke runs with that listener.
 */
package app.tasks.parentstation.events;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationOfflineModeManager;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class ReconnectToStationEventAlt implements SafeListener.SafeListenerCallback {
    private final SettableFuture future;

    @Override
    public final void invoke(Object listener) {
        SettableFuture future = this.future;
        ((ParentStationOfflineModeManager.OfflineModeListener) listener).onReconnectToStation(future);
    }

    public ReconnectToStationEventAlt(SettableFuture future) {
        this.future = future;
    }
}
