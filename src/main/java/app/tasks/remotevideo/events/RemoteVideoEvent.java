/*
 * Passes one video frame, held as a plain Object, to a RemoteVideoListener's onVideoFrame as a
 * MulticastListener callback.
 */
package app.tasks.remotevideo.events;

import com.eldalix.ttm.backend.app.tasks.stations.RemoteVideoListener;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

public final class RemoteVideoEvent implements MulticastListener.MulticastListenerCallback {
    private final Object value;

    @Override
    public final void invoke(Object listener) {
        Object value = this.value;
        ((RemoteVideoListener) listener).onVideoFrame(value);
    }

    public RemoteVideoEvent(Object value) {
        this.value = value;
    }
}
