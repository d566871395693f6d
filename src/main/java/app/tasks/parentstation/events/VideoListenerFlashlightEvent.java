/*
 * Delivers one ParentStationVideoFlashlightState to a ParentStationVideoListener's
 * onFlashlightStateChanged. FlashlightStateEvent carries the same state type to
 * ParentStationVideoFlashlightListener instead, so pick the event that matches the listener
 * interface being notified.
 */
package app.tasks.parentstation.events;

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationVideoFlashlightState;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationVideoListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class VideoListenerFlashlightEvent implements SafeListener.SafeListenerCallback {
    private final ParentStationVideoFlashlightState flashlightState;

    @Override
    public final void invoke(Object listener) {
        ParentStationVideoFlashlightState flashlightState = this.flashlightState;
        ((ParentStationVideoListener) listener).onFlashlightStateChanged(flashlightState);
    }

    public VideoListenerFlashlightEvent(ParentStationVideoFlashlightState flashlightState) {
        this.flashlightState = flashlightState;
    }
}
