/*
 * Hands a Guava SettableFuture to an OfflineModeListener through onConnectToXmpp; the same future
 * object reaches each listener this callback is invoked with.
 */
package app.tasks.parentstation.events;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationOfflineModeManager;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class ConnectToXmppEvent implements SafeListener.SafeListenerCallback {
    private final SettableFuture future;

    @Override
    public final void invoke(Object listener) {
        SettableFuture future = this.future;
        ((ParentStationOfflineModeManager.OfflineModeListener) listener).onConnectToXmpp(future);
    }

    public ConnectToXmppEvent(SettableFuture future) {
        this.future = future;
    }
}
