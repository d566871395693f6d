/*
 * Serial operation queue that accepts only OfflineModeChangeTask tasks and records the change of
 * the most recently enqueued one in inProgressChange.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

import javax.annotation.Nullable;

public class OfflineModeSerialOperationQueue extends SerialOperationQueue {

    public InProgressChange inProgressChange = InProgressChange.NONE;

    @Override
    public void enqueue(SerialOperationQueue.Task task, @Nullable ErrorCallback errorCallback) {
        // Any other task type throws ClassCastException here, before anything is enqueued.
        ParentStationOfflineModeManager.OfflineModeChangeTask ommTask = ((ParentStationOfflineModeManager.OfflineModeChangeTask) task);
        super.enqueue(ommTask, errorCallback);
        // Set after super.enqueue, so it holds the latest enqueued change.
        inProgressChange = ommTask.change;
    }

    public enum InProgressChange {
        NONE,
        GO_SOFT_OFFLINE,
        GO_HARD_OFFLINE,
        CONNECT_TO_SERVER,
        GO_ONLINE
    }
}
