/*
 * Holds one exception and delivers it to a BabyStationListener's onError when invoke is called
 * with that listener.
 */
package app.tasks.babystation.events;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class BabyStationErrorEvent implements SafeListener.SafeListenerCallback {
    private final Exception error;

    @Override
    public final void invoke(Object listener) {
        Exception error = this.error;
        ((BabyStationListener) listener).onError(error);
    }

    public BabyStationErrorEvent(Exception error) {
        this.error = error;
    }
}
