/*
 * Delivers one noise level value to a BabyStationMicSensitivitySettingsListener through
 * onNoiseLevelChanged when invoked.
 */
package app.tasks.babystation.events;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationMicSensitivitySettingsListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class MicSensitivityEvent implements SafeListener.SafeListenerCallback {
    private final double value;

    @Override
    public final void invoke(Object listener) {
        double value = this.value;
        ((BabyStationMicSensitivitySettingsListener) listener).onNoiseLevelChanged(value);
    }

    public MicSensitivityEvent(double value) {
        this.value = value;
    }
}
