/*
 * Holds one voice level reading and passes it to a BabyStationListener through
 * onVoiceLevelChanged.
 */
package app.tasks.babystation.events;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class BabyStationValueEvent implements SafeListener.SafeListenerCallback {
    private final double value;

    @Override
    public final void invoke(Object listener) {
        double value = this.value;
        ((BabyStationListener) listener).onVoiceLevelChanged(value);
    }

    public BabyStationValueEvent(double value) {
        this.value = value;
    }
}
