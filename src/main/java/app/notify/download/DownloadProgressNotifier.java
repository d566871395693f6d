/*
 * Sends two progress values, fixed at construction, to a download task update listener through
 * onProgress.
 */
package app.notify.download;

import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class DownloadProgressNotifier implements SafeListener.SafeListenerCallback {
    private final long downloaded;
    private final long total;

    /**
     * The first argument is stored as downloaded and the second as total, and invoke passes them
     * to onProgress in that same order.
     */
    public DownloadProgressNotifier(long l, long l2) {
        this.downloaded = l;
        this.total = l2;
    }

    @Override
    public final void invoke(Object object) {
        long l = this.downloaded;
        long l2 = this.total;
        ((DownloadTask.UpdateListener)object).onProgress(l, l2);
    }
}
