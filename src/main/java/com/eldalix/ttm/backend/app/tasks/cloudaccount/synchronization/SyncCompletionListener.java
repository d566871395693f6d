/*
 * Adapts manager listener events to one ErrorCallback. A failure, or a success seen while the
 * operation queue is empty, is reported to the callback, and the listener then unregisters itself.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization;

import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

public class SyncCompletionListener implements CloudAccountSyncManager.CloudAccountSyncManagerListener {

    public final CloudAccountSyncManager manager;
    public final ErrorCallback callback;

    public SyncCompletionListener(CloudAccountSyncManager manager, ErrorCallback errorCallback) {
        this.manager = manager;
        this.callback = errorCallback;
    }

    @Override
    public void onItemSynchronized(CloudAccountSyncItem cloudAccountSyncItem) {
        // A success while other providers remain queued is ignored; the listener waits for a later
        // event.
        if (this.manager.operationQueue.size() == 0) {
            this.callback.onError(null);
            this.manager.listeners.removeListener(this);
        }
    }

    @Override
    public void onItemSyncFailed(CloudAccountSyncItem cloudAccountSyncItem, Exception exc) {
        this.callback.onError(exc);
        this.manager.listeners.removeListener(this);
    }
}
