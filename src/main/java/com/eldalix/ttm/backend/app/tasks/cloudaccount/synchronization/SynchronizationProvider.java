/*
 * A queue task that also names its sync item, so queue outcomes can be mapped back to that item.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization;

import com.eldalix.ttm.backend.comm.core.threading.SerialOperationQueue;

public interface SynchronizationProvider extends SerialOperationQueue.Task {

    CloudAccountSyncItem getSyncItem();
}
