/*
 * Carries one tick timestamp to an IdleTimer.Observer as a MulticastListener callback, calling
 * onTick with the stored value.
 */
package app.tasks.babystation.events;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.IdleTimer;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

public final class IdleTimerTickEvent implements MulticastListener.MulticastListenerCallback {
    private final long timestamp;

    @Override
    public final void invoke(Object listener) {
        long timestamp = this.timestamp;
        ((IdleTimer.Observer) listener).onTick(timestamp);
    }

    public IdleTimerTickEvent(long timestamp) {
        this.timestamp = timestamp;
    }
}
