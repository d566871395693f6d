/*
 * Wraps an exception so it can be forwarded to ErrorCallback listeners through onError.
 */
package app.tasks.parentstation.events;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class ErrorCallbackEvent implements SafeListener.SafeListenerCallback {
    private final Exception error;

    @Override
    public final void invoke(Object listener) {
        Exception error = this.error;
        ((ErrorCallback) listener).onError(error);
    }

    public ErrorCallbackEvent(Exception error) {
        this.error = error;
    }
}
