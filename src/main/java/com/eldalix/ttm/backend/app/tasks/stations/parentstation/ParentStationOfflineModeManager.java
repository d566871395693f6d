/*
 * Acts as the shared hub for offline-mode changes. It owns the serial queue that runs change
 * tasks, the listeners those tasks notify, the reconnect listeners and a background-suspend
 * notifier. Task classes in this package reach these fields through the manager they hold. Every
 * change task is an inner OfflineModeChangeTask, bound to one manager and labelled by its
 * InProgressChange.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.util.concurrent.SettableFuture;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class ParentStationOfflineModeManager implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(ParentStationOfflineModeManager.class, Level.INFO);

    public OfflineModeSerialOperationQueue operationQueue = new OfflineModeSerialOperationQueue();
    public MainThreadListener<OfflineModeListener> offlineModeListeners = new MainThreadListener<>();

    public WeakMainThreadListener<ReconnectAfterOfflineListener> reconnectListeners = new WeakMainThreadListener<>();

    public BackgroundWillSuspendNotifier backgroundNotifier = new BackgroundWillSuspendNotifier();

    /**
     * Each change callback receives the future of the task that issued it; onOfflineModeChanged
     * takes none.
     */
    public interface OfflineModeListener {
        void onOfflineModeChanged();

        void onGoHardOffline(SettableFuture<String> failureMessage);

        void onConnectToXmpp(SettableFuture<String> failureMessage);

        void onReconnectToStation(SettableFuture<String> failureMessage);

        void onSwitchToOnline(SettableFuture<String> failureMessage);

    }

    public interface ReconnectAfterOfflineListener {
        void onReconnectRetry();

        @ObjectiveCName("serverReconnectFailed:")
        void onServerReconnectFailed(ServerConnectFailedCallback callback);

        void onReconnected();

        interface ServerConnectFailedCallback {
        }
    }

    /**
     * Inner rather than static, so creating one needs a manager instance, as in manager.new or
     * manager.super.
     */
    public abstract class OfflineModeChangeTask implements SerialOperationQueue.Task<String> {
        public OfflineModeSerialOperationQueue.InProgressChange change;

        /**
         * change must be non-null because toString dereferences it.
         */
        public OfflineModeChangeTask(@Nonnull final OfflineModeSerialOperationQueue.InProgressChange change) {
            this.change = change;
        }

        /**
         * Final, so every task, anonymous ones included, prints as its change.
         */
        @Override
        public final String toString() {
            return change.toString();
        }
    }
}
