/*
 * Calls onUploaded on an AbstractActivityLogFile.SampleMp3UploadListener with the path string
 * fixed at construction.
 */
package app.notify.download;

import com.eldalix.ttm.backend.app.tasks.activitylog.AbstractActivityLogFile;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class SampleMp3PathNotifier implements SafeListener.SafeListenerCallback {
    /**
     * Passed through unchanged; nothing here checks it for null or empty.
     */
    private final String path;

    public SampleMp3PathNotifier(String string) {
        this.path = string;
    }

    @Override
    public final void invoke(Object object) {
        String string = this.path;
        ((AbstractActivityLogFile.SampleMp3UploadListener)object).onUploaded(string);
    }
}
