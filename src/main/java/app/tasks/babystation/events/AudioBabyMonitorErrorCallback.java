/*
 * Carries one exception to an AudioBabyMonitorListener: invoke receives the listener as Object,
 * casts it and calls onError with the stored exception.
 */
package app.tasks.babystation.events;

import com.eldalix.ttm.backend.app.tasks.stations.babystation.AudioBabyMonitorListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class AudioBabyMonitorErrorCallback implements SafeListener.SafeListenerCallback {
    private final Exception error;

    @Override
    public final void invoke(Object listener) {
        Exception error = this.error;
        ((AudioBabyMonitorListener) listener).onError(error);
    }

    public AudioBabyMonitorErrorCallback(Exception error) {
        this.error = error;
    }
}
