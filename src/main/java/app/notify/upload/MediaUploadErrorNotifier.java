/*
 * Delivers a WebSocketExeption fixed at construction to an activity log media upload listener
 * through onError.
 */
package app.notify.upload;

import com.eldalix.ttm.backend.app.tasks.activitylog.upload.ActivityLogMediaUpload;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketExeption;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class MediaUploadErrorNotifier implements SafeListener.SafeListenerCallback {
    private final WebSocketExeption error;

    public MediaUploadErrorNotifier(WebSocketExeption webSocketExeption) {
        this.error = webSocketExeption;
    }

    @Override
    public final void invoke(Object object) {
        // invoke casts its argument to ActivityLogMediaUpload.Listener, and the same exception
        // object is passed on each time it runs.
        WebSocketExeption webSocketExeption = this.error;
        ((ActivityLogMediaUpload.Listener)object).onError(webSocketExeption);
    }
}
