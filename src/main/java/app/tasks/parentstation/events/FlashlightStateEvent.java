/*
 * Delivers one ParentStationVideoFlashlightState to a ParentStationVideoFlashlightListener's
 * onFlashlightStateChanged. VideoListenerFlashlightEvent sends the same state type to
 * ParentStationVideoListener instead, so pick the event that matches the listeners being notified.
 */
package app.tasks.parentstation.events;

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationVideoFlashlightListener;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationVideoFlashlightState;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class FlashlightStateEvent implements SafeListener.SafeListenerCallback {
    private final ParentStationVideoFlashlightState flashlightState;

    @Override
    public final void invoke(Object listener) {
        ParentStationVideoFlashlightState flashlightState = this.flashlightState;
        ((ParentStationVideoFlashlightListener) listener).onFlashlightStateChanged(flashlightState);
    }

    public FlashlightStateEvent(ParentStationVideoFlashlightState flashlightState) {
        this.flashlightState = flashlightState;
    }
}
