/*
 * Forwards an exception fixed at construction to an audio manager listener's onError, written as a
 * MulticastListener callback rather than a SafeListener one.
 */
package app.notify.audio;

import com.eldalix.ttm.backend.app.audio.AudioManagerListener;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

public final class AudioErrorNotifier implements MulticastListener.MulticastListenerCallback {
    private final Exception exception;

    public AudioErrorNotifier(Exception exception) {
        this.exception = exception;
    }

    @Override
    public final void invoke(Object object) {
        Exception exception = this.exception;
        ((AudioManagerListener)object).onError(exception);
    }
}
