/*
 * Coordinates synchronization of cloud-account items between this device and the Parse cloud.
 * Requests come from the getSyncState check in synchronizeWhenNeeded, from inbound sync messages
 * on the shared event bus, and from direct calls. Each request maps an item to its provider and
 * enqueues it on one serial queue. When a provider succeeds, the item is confirmed with the
 * confirmItemSync cloud function; only then is its update notification posted and listeners told
 * of success. Failures at each stage reach listeners through onItemSyncFailed.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization;

import app.notify.cloud.CloudErrorForwarder;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsSynchronizationProvider;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountSynchronizationProvider;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.DevicesCloudCode;
import com.eldalix.ttm.backend.app.tasks.commands.CommandsSynchronizationProvider;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public class CloudAccountSyncManager implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(CloudAccountSyncManager.class, Level.INFO);

    /**
     * Shared instance created at class load; the foreground listener registered in the constructor
     * calls synchronizeWhenNeeded on this field.
     */
    public static CloudAccountSyncManager instance = new CloudAccountSyncManager();

    /**
     * Read from the app session once, at construction; sendSyncMessage broadcasts through it.
     */
    public final Roster roster = AppSession.getInstance().getRoster();
    /**
     * One provider per item, filled in the constructor; synchronize reports a failure to listeners
     * for any item with no entry here.
     */
    public HashMap<CloudAccountSyncItem, SynchronizationProvider> providers = new HashMap<>();
    /**
     * Runs providers one at a time; its listener, set in the constructor, turns each outcome into
     * a server confirmation or a failure notice.
     */
    public final SerialOperationQueue<Object, SynchronizationProvider> operationQueue = new SerialOperationQueue<>();

    /**
     * Observers told of each item's success or failure; SyncCompletionListener uses these events
     * to detect the end of a batch.
     */
    public MulticastListener<CloudAccountSyncManagerListener> listeners = new MulticastListener<>();


    /**
     * Does nothing without stored XMPP credentials. Otherwise it calls the getSyncState cloud
     * function and synchronizes each item the response flags false. A null response ends the check
     * without syncing anything, and the callback's error argument is not read.
     */
    public void synchronizeWhenNeeded() {
        logger.fine("Synchronize when needed...");

        if (!XmppLoginManager.getInstance().hasCredentials()) {
            return;
        }

        DevicesCloudCode.GetSyncStateCallback syncStateCallback = (response, error) -> {
            if (response == null)
                return;

            // Example: states {CLOUD_ACCOUNT=true, AVATARS=false, COMMANDS=false} give a list of
            // AVATARS and COMMANDS, in the HashMap's iteration order.
            ArrayList<CloudAccountSyncItem> outdatedItems = new ArrayList<>();
            for (Map.Entry<CloudAccountSyncItem, Boolean> stateEntry : response.itemStates.entrySet()) {
                if (!stateEntry.getValue())
                    outdatedItems.add(stateEntry.getKey());
            }

            // No completion callback is passed, so results reach only the manager's listeners.
            synchronizeItems(outdatedItems, null);
        };

        ParseCloud.callFunction("getSyncState", null, (parseResponse, parseException) ->
                DevicesCloudCode.handleSyncStateResponse(syncStateCallback, parseResponse, parseException));
    }

    // -------------------------------------------------------------------------------------------
    //  -- Inbound message handlers --
    // -------------------------------------------------------------------------------------------

    @Subscribe
    public void handleCloudAccountSyncMessage(Messages.CloudAccountSyncMessage syncMessage) {
        // Item might be ALL or a single item
        PbComm.CloudAccountSyncMessage.CloudAccountSyncItem item = syncMessage.getItem();

        // A single item is mapped back to the enum by its pbValue; a value with no matching
        // constant is ignored.
        if (item != PbComm.CloudAccountSyncMessage.CloudAccountSyncItem.ALL) {
            CloudAccountSyncItem itemToSync = null;
            for (CloudAccountSyncItem candidate : CloudAccountSyncItem.values()) {
                if (candidate.pbValue == item) {
                    itemToSync = candidate;
                    break;
                }
            }

            if (itemToSync != null) {
                synchronize(itemToSync, null);
            }
        }
        else {
            // ALL enqueues every constant in declaration order: CLOUD_ACCOUNT, AVATARS, COMMANDS.
            for (CloudAccountSyncItem itemToSync : CloudAccountSyncItem.values()) {
                synchronize(itemToSync, null);
            }
        }
    }

    // -------------------------------------------------------------------------------------------
    //  -- Sync action methods --
    // -------------------------------------------------------------------------------------------

    public static void confirmItemSyncOnServer(CloudAccountSyncManager manager, CloudAccountSyncItem item) {
        // Sends the item's serverValue as the item parameter of confirmItemSync. The callback
        // wrapped in CloudErrorForwarder hands the outcome to handleSyncResult, which posts the
        // item's notification on success.
        String serverValue = item.serverValue;
        ErrorCallback callback = (e) -> manager.handleSyncResult(item, e);
        HashMap<String, Object> params = new HashMap<>();
        params.put("item", serverValue);
        ParseCloud.callFunction("confirmItemSync", params, new CloudErrorForwarder(callback));
    }

    public void sendSyncMessage(CloudAccountSyncItem item) {
        // Wraps the item's protobuf value in a sync message and broadcasts it through the roster.
        Messages.CloudAccountSyncMessage syncMessage = new Messages.CloudAccountSyncMessage(item.pbValue);
        roster.broadcastMessage(syncMessage);
    }


    // -------------------------------------------------------------------------------------------
    //  -- Public methods for managing sync requests --
    // -------------------------------------------------------------------------------------------

    public void synchronize(@Nonnull CloudAccountSyncItem item, @Nullable ErrorCallback callback) {
        // Without a provider, listeners get a CloudAccountSyncManagerException and the callback
        // passed here is not invoked.
        SynchronizationProvider provider = providers.get(item);

        if (provider == null) {
            logger.warning("No synchronization provider for " + item.name());
            listeners.forEachListener((listener) -> listener.onItemSyncFailed(item,
                    new CloudAccountSyncManagerException("No synchronization provider for " + item.name())));
            return;
        }

        // The provider itself is the queued task, so the queue listener can recover the item from
        // it through getSyncItem.
        operationQueue.enqueue(provider, callback);
    }

    /**
     * The callback, if any, runs once every item has finished, with the first error.
     */
    public void synchronizeItems(@Nonnull ArrayList<CloudAccountSyncItem> items, @Nullable ErrorCallback callback) {
        // One-element arrays let the lambdas below update shared counters. Example: three items
        // whose callbacks report null, X, Y in that order count left down 3, 2, 1, 0, and the last
        // call passes X, the first non-null error. A null callback gives every item a null
        // callback.
        Exception[] firstError = {null};
        int[] left = {items.size()};
        for (CloudAccountSyncItem item : items) {
            synchronize(item, callback == null ? null : e -> {
                if (firstError[0] == null) firstError[0] = e;
                if (--left[0] == 0) callback.onError(firstError[0]);
            });
        }
    }

    /**
     * Success posts the item's update notification on the shared event bus before telling
     * listeners, so bus subscribers see the change first.
     */
    public void handleSyncResult(CloudAccountSyncItem item, Exception e) {
        if (e != null) {
            listeners.forEachListener((listener) -> listener.onItemSyncFailed(item, e));
        }
        else {
            MonitorComm.getEventBus().post(item.updateNotification);
            listeners.forEachListener((listener) -> listener.onItemSynchronized(item));
        }
    }

    /**
     * Success is reported only after server confirmation. Failure can come from a missing
     * provider, a failed queue task or a failed confirmation.
     */
    public interface CloudAccountSyncManagerListener {
        void onItemSynchronized(CloudAccountSyncItem item);
        void onItemSyncFailed(CloudAccountSyncItem item, Exception e);
    }

    /**
     * Registers the providers and subscribes to the shared event bus for inbound sync messages. It
     * also wires queue outcomes to confirmation or failure and re-checks sync state whenever the
     * app returns to the foreground while connected.
     */
    public CloudAccountSyncManager() {
        providers.put(CloudAccountSyncItem.AVATARS, new AvatarsSynchronizationProvider());
        providers.put(CloudAccountSyncItem.CLOUD_ACCOUNT, new CloudAccountSynchronizationProvider());
        providers.put(CloudAccountSyncItem.COMMANDS, new CommandsSynchronizationProvider());

        MonitorComm.getEventBus().register(this);

        operationQueue.listener = new SerialOperationQueue.OperationQueueListener() {
            @Override
            public void onTaskSucceeded(Object task, Object result) {
                // The queue hands back the task it was given, so the cast recovers the provider
                // enqueued in synchronize.
                SynchronizationProvider provider = (SynchronizationProvider)task;
                // A succeeded provider is not final yet; confirmation on the server decides the
                // reported outcome.
                confirmItemSyncOnServer(CloudAccountSyncManager.this, provider.getSyncItem());
            }

            @Override
            public void onTaskFailed(Object task, Exception e) {
                SynchronizationProvider provider = (SynchronizationProvider)task;
                listeners.forEachListener((listener) -> listener.onItemSyncFailed(provider.getSyncItem(), e));
            }

            @Override
            public void onQueueEmpty() {

            }
        };

        AppFocus.getInstance().focusListeners.addListener(state -> {
            // Synchronize on return from background
            if (state == AppFocus.State.FOREGROUND && AppSession.getInstance().isConnected()) {
                CloudAccountSyncManager.instance.synchronizeWhenNeeded();
            }

        });
    }


    /**
     * Inner, non-static class, so creating it needs a manager instance, as in synchronize.
     */
    public class CloudAccountSyncManagerException extends Exception {
        public CloudAccountSyncManagerException(String message) {
            super(message);
        }
    }
}
