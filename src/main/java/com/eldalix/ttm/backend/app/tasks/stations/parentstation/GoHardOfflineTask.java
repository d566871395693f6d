/*
 * Going hard offline sends two notifications. The first tells offline-mode listeners at once, with
 * this task's future. The second comes from a separate GO_HARD_OFFLINE task, which also logs that
 * the mode is active. That task is queued right away when the session is not connected, or else
 * deferred until the background notifier's suspend listener runs.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

class GoHardOfflineTask extends ParentStationOfflineModeManager.OfflineModeChangeTask {

    private final ParentStationOfflineModeManager manager;

    GoHardOfflineTask(ParentStationOfflineModeManager manager, OfflineModeSerialOperationQueue.InProgressChange change) {
        manager.super(change);
        this.manager = manager;
    }

    @Override
    public void execute(final SettableFuture<String> results) {
        manager.offlineModeListeners.forEachListener(listener -> listener.onGoHardOffline(results), false);
        // The inner execute's results parameter shadows the outer one, so the second notification
        // gets the future of that later run, not this one.
        final ParentStationOfflineModeManager.OfflineModeChangeTask task = manager.new OfflineModeChangeTask(OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE) {
            @Override
            public void execute(final SettableFuture<String> results) {
                manager.offlineModeListeners.forEachListener(listener -> listener.onGoHardOffline(results), false);
                ParentStationOfflineModeManager.logger.fine("Hard offline mode active [xmpp is down]");
            }
        };
        if (AppSession.getInstance().isConnected()) {
            BackgroundWillSuspendNotifier notifier = manager.backgroundNotifier;
            BackgroundWillSuspendNotifier.Listener suspendListener = () -> manager.operationQueue.enqueue(task, null);
            SafeListener safeListener = notifier.listeners;
            // While the notifier is mid-notification, the listener goes into the pending slot
            // instead. Either assignment replaces whatever listener was already stored in that
            // slot.
            if (safeListener.notifying) {
                safeListener.pendingListener = suspendListener;
            } else {
                safeListener.listener = suspendListener;
            }
        } else {
            manager.operationQueue.enqueue(task, null);
        }
    }

}
