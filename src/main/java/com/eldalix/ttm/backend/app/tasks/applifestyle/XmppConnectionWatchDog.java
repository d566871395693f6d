/*
 * Reconnects a dropped XMPP connection automatically once enabled, by asking reconnect listeners
 * to reconnect rather than reconnecting itself. It reacts to the connection's state changes and to
 * the network status monitor by running a postponed task, either now or after a delay chosen at
 * random per instance. When the task fires, it acts only if the watchdog is enabled, the network
 * is available and the connection is DISCONNECTED. XmppConnection enables the watchdog after a
 * successful connect and disables it in disconnect.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.utils.PosponedTask;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.core.network.status.NetworkStatusMonitorListener;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

public class XmppConnectionWatchDog implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(XmppConnectionWatchDog.class, Level.INFO);

    public boolean enabled = false;

    /**
     * Set when the network becomes available; the next DISCONNECTED then runs the reconnect task
     * at once instead of after its delay, and clears the flag.
     */
    public boolean reconnectPending = false;
    public PosponedTask reconnectTask;
    public XmppConnection connection;

    public AbstractNetworkStatusMonitor networkStatusMonitor = PlatformClasses.getInstance().networkStatusMonitor;
    public final MainThreadListener<XmppAutoReconnectListener> reconnectListeners = new MainThreadListener<>();
    public XmppConnectionStateListener connectionStateListener;

    public XmppConnectionWatchDog(XmppConnection connection) {

        // Task for reconnection of the client
        long reconnectConnectionTimeout =
                (10000 + Math.round(Math.random() * 15000));
        // The delay ranges from 10000 to 25000; Math.random() returning 0.4 gives 10000 + 6000 =
        // 16000, logged as 16 by integer division.
        logger.fine("Reconnect timeout for this launch " + reconnectConnectionTimeout / 1000);
        // The checks run when the task fires, not when it is started, so a task started earlier
        // does nothing if the watchdog is now disabled or the connection is no longer
        // DISCONNECTED.
        this.reconnectTask = new PosponedTask(() -> {
            logger.fine("AutoReconnect - Calling reconnect listener...");
            if (enabled) {
                if(networkStatusMonitor.status.isAvailable()) {
                    if (this.connection.state == XmppConnection.XmppConnectionState.DISCONNECTED) {
                        logger.fine("AutoReconnect - Do reconnect");

                        // The listeners do the actual reconnect.
                        reconnectListeners.notifyListeners((l) -> l.onReconnect(), false);
                    }
                }
            }
        }, reconnectConnectionTimeout);

        // Focus change listener: on becoming active, run the reconnect task
        AppFocus.FocusStateListener focusUpdateListener =
                (state) -> {
                    if (state == AppFocus.State.BECOME_ACTIVE) {
                        if(this.networkStatusMonitor.status.isAvailable()) {
                            logger.fine("Possible reconnect task...");
                            this.reconnectTask.runNow();
                        }
                    }
                };

        // The postponed task reads this.connection when it fires, so it must be set before the
        // task can run.
        this.connection = connection;
        AbstractNetworkStatusMonitor networkStatusMonitor1 = networkStatusMonitor;

        // On any network status change, an open connection is dropped at the platform. If the
        // network is available, the reconnect task runs now and a pending reconnect is flagged for
        // the next DISCONNECTED.
        NetworkStatusMonitorListener networkStatusListener = (networkStatus) -> {
            logger.fine("Network status monitor callback");
            logger.fine("isConnected? " + connection.isConnected());
            if (connection.isConnected()) {
                logger.fine("Reconnect...");
                XmppConnection.logger.fine("Reconnect - current state " + connection.state);
                if (this.connection.state == XmppConnection.XmppConnectionState.CONNECTED) {
                    connection.platformInbound.disconnect();
                }
            }
            logger.fine("isOnline? " + networkStatus.isAvailable());
            if(networkStatus.isAvailable()) {
                reconnectTask.runNow();
                reconnectPending = true;
            }
        };

        networkStatusMonitor1.listeners.addListener(networkStatusListener);

        connectionStateListener = new XmppConnectionStateListener() {
            @Override
            public void onStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState) {
                logger.fine("AutoReconnect - state changed to " + newState + ", from: " + oldState);
                // State changes are ignored while disabled, so a deliberate disconnect starts no
                // reconnect.
                if(enabled) {
                    if (newState == XmppConnection.XmppConnectionState.DISCONNECTED) {
                        logger.fine("Accidentally disconneced");

                        // Disconnected by accident callback
                        reconnectListeners.notifyListeners((l) -> l.onDisconnected(), false);

                        if (reconnectPending) {
                            reconnectPending = false;
                            reconnectTask.runNow();
                        } else {
                            // Otherwise the reconnect waits for the randomized delay.
                            reconnectTask.start();
                        }

                    } else if (newState == XmppConnection.XmppConnectionState.CONNECTED) {
                        logger.fine("Automatically connected");

                        reconnectListeners.notifyListeners((l) -> l.onConnected(), false);
                    }
                }
            }

            @Override
            public void onConnectionError(XmppConnection.XmppConnectionError error) {
                // Errors start the delay even while disabled; the task checks enabled before
                // acting.
                logger.fine("AutoReconnect - error " + error);
                reconnectTask.start();
            }
        };

        connection.stateListeners.addListener(connectionStateListener);
    }

    public interface XmppAutoReconnectListener {

        void onDisconnected();
        void onConnected();
        void onReconnect();
    }

    /**
     * Enabling runs the reconnect task at once; disabling cancels its timer. Setting the current
     * value again only logs.
     */
    public void setEnabled(boolean newEnabled) {
        logger.fine("Connection watchdog enabled: " + newEnabled);


        boolean wasEnabled = this.enabled;
        this.enabled = newEnabled;

        if (!wasEnabled && newEnabled) {
            reconnectTask.runNow();
        }

        if (wasEnabled && !newEnabled) {
            reconnectTask.cancelTimer();

        }
    }
}
