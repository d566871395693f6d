/*
 * Passes a SettableFuture to an OfflineModeListener through onGoHardOffline, so the listener
 * receives the future its creator holds.
 */
package app.tasks.parentstation.events;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationOfflineModeManager;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class GoHardOfflineEvent implements SafeListener.SafeListenerCallback {
    private final SettableFuture future;

    @Override
    public final void invoke(Object listener) {
        SettableFuture future = this.future;
        ((ParentStationOfflineModeManager.OfflineModeListener) listener).onGoHardOffline(future);
    }

    public GoHardOfflineEvent(SettableFuture future) {
        this.future = future;
    }
}
