/*
 * Runs the parent side of monitoring: it tracks ParentToBabySession objects and keeps XMPP
 * presence in step with whether any session is connected. It also drives a soft-offline and online
 * cycle when the app loses or regains focus. The constructor registers a focus listener and
 * installs one OfflineModeListener on the offline mode manager; each listener method completes the
 * SettableFuture it is given. The focus listener enqueues offline and online tasks on the
 * manager's serial operation queue. Going offline saves each session's state into
 * PersistentAppState and sends each session a StartOfflineModeRpcRequest; release undoes the
 * registrations.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import app.tasks.parentstation.events.ParentToBabySessionCloser;

import com.google.common.util.concurrent.SettableFuture;
import com.eldalix.ttm.backend.app.PersistentAppState;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractStation;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.comm.core.threading.SerialOperationQueue;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.BackgroundWillSuspendNotifier;
import com.eldalix.ttm.backend.core.system.SystemBackgroundTaskRequest;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nullable;

import pb.PbAppState;
import pb.PbComm;

public class ParentStation extends AbstractStation<ParentToBabySession> {
  public static final Logger LOG = TMLog.getLogger(ParentStation.class, Level.INFO);

  /**
   * Owns the operation queue, listener sets and background notifier that the focus listener and
   * release work on; it is created once in the constructor.
   */
  public ParentStationOfflineModeManager offlineModeManager;
  /**
   * Kept so that release can remove this same listener instance from AppFocus.
   */
  public AppFocus.FocusStateListener focusListener;

  public ParentStation() {
    super();
    AudioManager.getInstance(); // init audio manager
    offlineModeManager = new ParentStationOfflineModeManager();
    addForegroundListener();
    ParentStationOfflineModeManager manager = this.offlineModeManager;
    ParentStationOfflineModeManager.OfflineModeListener offlineListener =
        new ParentStationOfflineModeManager.OfflineModeListener() {
          @Override
          public void onConnectToXmpp(final SettableFuture<String> future) {
            // Starts at the number of connected sessions on entry; each per-session callback
            // counts it down, and the future completes at zero. The focus listener starts offline
            // mode only when this count is above zero.
            final AtomicReference<Integer> sessionCount =
                new AtomicReference<>(ParentStation.sessionCount(ParentStation.this));

            LOG.fine("Start offline mode");
            ParentStation.this.forEachSession(
                (session) -> {
                  LOG.fine("Start offline mode for station " + session);
                  final ParentToBabySession myself = session;
                  ParentToBabySessionOfflineMode offlineMode = myself.offlineMode;
                  // Runs when this session's offline-mode RPC completes. It notifies listeners
                  // (connection restored first when an error is passed, then connection lost),
                  // takes the session out through markOffline and counts down.
                  ErrorCallback callback =
                      (error) -> {
                        if (error != null) {
                          myself.listeners.notifyListeners(
                              ParentToBabySession::notifyConnectionRestored, true);
                        }
                        myself.listeners.notifyListeners(
                            ParentToBabySession::notifyConnectionLost, true);
                        ParentToBabySession.logger.fine(
                            "offline mode finished - removeAndCleanup calling");
                        ((ParentStation) myself.station).markOffline(session);
                        // get and set are two separate steps, so the lock on the station stops two
                        // finishing callbacks from reading the same count. For example, with 2
                        // sessions the first callback sets 1, and the second sets 0 and completes
                        // the future with "done".
                        synchronized (ParentStation.this) {
                          int remaining = sessionCount.get() - 1;
                          sessionCount.set(remaining);
                          if (remaining == 0) {
                            LOG.fine("Future set!");
                            future.set("done");
                          }
                        }
                      };
                  // persist the session state so it can be restored after offline mode
                  PbAppState.ParentStationState.Builder stationStateBuilder =
                      PbAppState.ParentStationState.newBuilder();
                  // Each registered save-state listener writes its part into one shared builder
                  // before the builder is built.
                  offlineMode.saveStationStateListeners.forEachListener(
                      source -> ParentToBabySessionOfflineMode.saveStationState(stationStateBuilder, source));
                  PersistentAppState persistentState = PersistentAppState.getInstance();
                  Jid jid = myself.remoteJid;
                  PbAppState.ParentStationState stationState = stationStateBuilder.build();
                  // An empty State is created when nothing has been persisted yet, so toBuilder
                  // below always has a message to copy.
                  if (persistentState.state == null) {
                    persistentState.state = PbAppState.State.newBuilder().build();
                  }
                  // Protobuf messages are immutable, so the whole state is rebuilt with the new
                  // entry and saved back.
                  PbAppState.State.Builder stateBuilder = persistentState.state.toBuilder();
                  // Keyed by the full JID, so a later save for the same remote station replaces
                  // its map entry instead of adding a second one.
                  String key = jid.toFullJid();
                  stateBuilder.putConnectedParentStations(key, stationState);
                  persistentState.saveState(stateBuilder.build());
                  AbstractRpcRequest<PbComm.StartOfflineModeRPCRequest, RpcResponses.EmptyRpcResponse> request =
                      new RpcRequests.StartOfflineModeRpcRequest();
                  // The reply is handed to an OfflineModeCallback that holds this session's
                  // offline mode and the count-down callback above.
                  request.setCallback(new OfflineModeCallback(offlineMode, callback));
                  myself.sendRpc(request);
                });
          }

          @Override
          public void onOfflineModeChanged() {
            // Called by the focus listener just before the soft-offline task is queued; it applies
            // ParentToBabySessionCloser to every session.
            ParentStation.this.forEachSession(ParentToBabySessionCloser.INSTANCE);
          }

          @Override
          public void onReconnectToStation(SettableFuture<String> future) {
            offlineModeManager.reconnectListeners.notifyListeners(
                ParentStationOfflineModeManager.ReconnectAfterOfflineListener::onReconnected, false);
            future.set("done");
          }

          @Override
          public void onGoHardOffline(SettableFuture<String> future) {
            // The future completes as soon as disconnect returns, without waiting for any
            // confirmation from the server.
            AppSession.getInstance().disconnect();
            future.set("done");
          }

          @Override
          public void onSwitchToOnline(final SettableFuture<String> future) {
            offlineModeManager.reconnectListeners.notifyListeners(
                ParentStationOfflineModeManager.ReconnectAfterOfflineListener::onReconnectRetry, false);
            AppSession appSession = AppSession.getInstance();
            // Replaces the start callback AppSession currently holds. The future is set only from
            // connected(); connectionFailed instead tells the reconnect listeners, passing a
            // ParentStation$2$1$1 built from this callback.
            appSession.startCallback =
                new AppSession.ConnectionStartCallback() {
                  @Override
                  public void connectionFailed(AppSession.ConnectionError error) {
                    offlineModeManager.reconnectListeners.notifyListeners(
                        (it) -> it.onServerReconnectFailed(new ParentStation$2$1$1(this)), false);
                  }

                  @Override
                  public void connected() {
                    future.set("success");
                  }
                };
            // The callback is installed before connect is called, so an outcome reported during
            // connect still reaches it.
            appSession.connect();
          }
        };
    // Makes this the single listener of the SafeListener; while it is notifying, the new listener
    // is placed in pendingListener instead of replacing the one in use.
    SafeListener listeners = manager.offlineModeListeners;
    if (listeners.notifying) {
      listeners.pendingListener = offlineListener;
    } else {
      listeners.listener = offlineListener;
    }
  }

  private void addForegroundListener() {

    AppFocus.FocusStateListener listener = new AppFocus.FocusStateListener() {
      // Records whether this listener started offline mode, so returning to the foreground
      // reconnects only after a background switch that actually went offline.
      public boolean offlineStarted = false;
      @Override
      public void onFocusChanged(AppFocus.State focusState) {
        if (focusState == AppFocus.State.BACKGROUND) {
          LOG.info("Going to offline mode");
          int connectedSessionsCount = ParentStation.sessionCount(ParentStation.this);

          if (connectedSessionsCount > 0) { // pouze pokud mam nejakou session, tak ma vubec cenu to dal resit
            offlineStarted = true;
            ParentStationOfflineModeManager manager = offlineModeManager;
            // Auto-connect is turned off before the offline steps, and it is turned back on when
            // the app returns to the foreground or in release.
            AppSession.getInstance().autoConnectEnabled = false;
            ParentStationOfflineModeManager.logger.fine("Starting offline mode");
            // Sessions are closed through onOfflineModeChanged before the GO_SOFT_OFFLINE connect
            // task is queued.
            manager.offlineModeListeners.notifyListeners(
                ParentStationOfflineModeManager.OfflineModeListener::onOfflineModeChanged, false);
            manager.operationQueue.enqueue(
                new ConnectToXmppTask(manager,
                    OfflineModeSerialOperationQueue.InProgressChange.GO_SOFT_OFFLINE),
                null);
          }
        } else if (focusState == AppFocus.State.FOREGROUND) {
          LOG.info("Going to online mode");
          if (offlineStarted) {
            ParentStationOfflineModeManager manager = offlineModeManager;
            OfflineModeSerialOperationQueue.InProgressChange change =
                OfflineModeSerialOperationQueue.InProgressChange.GO_ONLINE;
            ParentStationOfflineModeManager.logger.fine("Stopping offline mode");
            // Auto-connect is restored and the background notifier's listener is cleared before
            // any online step is queued.
            AppSession.getInstance().autoConnectEnabled = true;
            manager.backgroundNotifier.setListener(null);
            // After going hard offline, a CONNECT_TO_SERVER task is queued ahead of the station
            // reconnect; otherwise only the reconnect is queued.
            if (manager.operationQueue.inProgressChange
                == OfflineModeSerialOperationQueue.InProgressChange.GO_HARD_OFFLINE) {
              // reconnect to the server first, then go online
              manager.operationQueue.enqueue(
                  new SwitchToOnlineTask(manager,
                      OfflineModeSerialOperationQueue.InProgressChange.CONNECT_TO_SERVER),
                  null);
              manager.operationQueue.enqueue(
                  new ReconnectToStationTask(manager, change), null);
            } else {
              manager.operationQueue.enqueue(
                  new ReconnectToStationTask(manager, change), null);
            }
          }
          // Reset on every foreground event, whether or not offline mode had started.
          offlineStarted = false;
        }
      }
    };
    AppFocus.getInstance().focusListeners.addListener(listener);
    focusListener = listener;
  }

  @Override
  public void addSession(ParentToBabySession session) {
    // Every session added here starts in the ONLINE state.
    super.addSession((ParentToBabySession) session);
    session.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;
  }

  @Override
  public void removeSession(ParentToBabySession session) {
    /* mark session as offline */
    markOffline((ParentToBabySession) session);
  }

  @Nullable
  public ParentToBabySession getFirstSession() {
    // Returns null when there are no sessions; otherwise it returns the session at index 0 of
    // getSessions().
    if (getSessions().size() > 0) {
      return (ParentToBabySession) getSessions().get(0);
    }
    return null;
  }

  @Override
  public void release() {
    // Teardown order: base release, the focus listener, queued tasks, both offline-manager
    // listener sets, the background notifier and its background task, and finally auto-connect,
    // which backgrounding may have left off.
    super.release();
    AppFocus.getInstance().focusListeners.removeListener(focusListener);
    focusListener = null;
    ParentStationOfflineModeManager manager = offlineModeManager;
    SerialOperationQueue queue = manager.operationQueue;
    // Clearing taskItems drops any work still waiting in the queue.
    queue.taskItems.clear();
    manager.offlineModeListeners.release();
    manager.reconnectListeners.release();
    BackgroundWillSuspendNotifier notifier = manager.backgroundNotifier;
    notifier.listeners.release();
    SystemBackgroundTaskRequest backgroundTask = notifier.backgroundTask;
    // The task is finished only if it has started and has not finished yet, so finish is called
    // from here at most once.
    if (backgroundTask != null && backgroundTask.started && !backgroundTask.finished) {
      backgroundTask.finish();
    }
    AppFocus.getInstance().focusListeners.removeListener(notifier.focusListener);
    notifier.focusListener = null;
    AppSession.getInstance().autoConnectEnabled = true;
  }

  public void markOffline(ParentToBabySession session) {
    // The state changes before the base removal, which is the reverse of the order in markOnline.
    session.connectionState = AbstractConnectedSession.ConnectionState.OFFLINE;
    super.removeSession(session);
  }

  public void markOnline(ParentToBabySession session) {
    super.addSession(session);
    session.connectionState = AbstractConnectedSession.ConnectionState.ONLINE;
  }

  public static int sessionCount(ParentStation station) {
    // Locks connectedSessions for the read, so the count agrees with any code that synchronizes on
    // the same list.
    synchronized (station.connectedSessions) {
      return station.connectedSessions.size();
    }
  }

  @Override
  public void onSessionsChanged(ArrayList sessions) {
    XmppClient xmppClient = AppSession.getInstance().xmppClient;
    if (sessions.isEmpty()) {
      if (xmppClient.getPresence().status !=  PresenceStatus.RECEIVER) {
        xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER, null));
      }
    } else {
      if (xmppClient.getPresence().status !=  PresenceStatus.RECEIVER_CONNECTED) {
        xmppClient.setPresence(new Presence(PresenceStatus.RECEIVER_CONNECTED, null));
      }
    }
  }
}
