/*
 * When executed, logs at fine level and hands its result future to each offline-mode listener's
 * onSwitchToOnline, without completing that future itself.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;

class SwitchToOnlineTask extends ParentStationOfflineModeManager.OfflineModeChangeTask {

    private final ParentStationOfflineModeManager manager;

    SwitchToOnlineTask(ParentStationOfflineModeManager manager, OfflineModeSerialOperationQueue.InProgressChange change) {
        // The base task is an inner class, so the qualified super call supplies the manager as its
        // enclosing instance.
        manager.super(change);
        this.manager = manager;
    }

    @Override
    public void execute(SettableFuture<String> results) {
        ParentStationOfflineModeManager.logger.fine("Switch to online mode");
        manager.offlineModeListeners.forEachListener(listener -> listener.onSwitchToOnline(results), false);
    }

}
