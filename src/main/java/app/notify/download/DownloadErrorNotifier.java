/*
 * Delivers a DownloadTaskException fixed at construction to a download task update listener
 * through onError.
 */
package app.notify.download;

import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class DownloadErrorNotifier implements SafeListener.SafeListenerCallback {
    private final DownloadTaskException exception;

    public DownloadErrorNotifier(DownloadTaskException downloadTaskException) {
        this.exception = downloadTaskException;
    }

    @Override
    public final void invoke(Object object) {
        // invoke casts its argument to DownloadTask.UpdateListener, so it only suits listeners of
        // that type; any other object throws ClassCastException.
        DownloadTaskException downloadTaskException = this.exception;
        ((DownloadTask.UpdateListener)object).onError(downloadTaskException);
    }
}
