/*
 * Moves one XMPP connection through DISCONNECTED, WILL_BE_CONNECTING, CONNECTING and CONNECTED,
 * turning platform events into these states and telling state and success listeners about every
 * change. connect requires DISCONNECTED. It schedules the shared delayed task and moves to
 * WILL_BE_CONNECTING. It then registers a one-shot listener that reports the outcome to the
 * caller's callback on the main thread, and only after that asks the platform to connect. Nothing
 * in this file sets CONNECTED; XmppClient does so through setState when its roster refreshes. The
 * watchdog created here is enabled once a connect succeeds.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.utils.DelayedTask;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class XmppConnection {

    public static final Logger logger = TMLog.getLogger(XmppConnection.class, Level.FINE);
    /**
     * Static, so it is shared by every instance. A cancel from any instance cancels the pending
     * task for all of them.
     */
    public static final DelayedTask delayedTask = new DelayedTask();
    public XmppConnectionState state = XmppConnectionState.DISCONNECTED;
    public final MulticastListener<XmppConnectionStateListener> stateListeners = new MulticastListener<>();
    public final MulticastListener<XmppConnectionSuccessListener> successListeners = new MulticastListener<>();


    public final XmppConnectionPlatformInbound platformInbound;

    public final XmppConnectionWatchDog watchDog;
    /**
     * Set by connect and used only to log how long connecting took.
     */
    public long connectStartTime;
    public Jid jid;
    public String password;
    public String host;
    public int port;


    public XmppConnection() {
        this.platformInbound = PlatformClasses.getInstance().xmppConnectionPlatformInbound;
        this.watchDog = new XmppConnectionWatchDog(this);

        platformInbound.setOutbound(new XmppConnectionPlatformOutbound() {

            @Override
            public void onInternalError(final XmppConnectionError error) {
                logger.fine("Internal connection error: " + error);

                // Notify state listeners about the error
                stateListeners.forEachListener((l) -> l.onConnectionError(error));

                // error -> disconnect
                setState(XmppConnectionState.DISCONNECTED);
            }

            @Override
            public void onInternalStateChanged(@Nonnull InternalXmppConnectionState state) {
                logger.fine("Internal connection state: " + state);
                // Both CONNECTING and CONNECTED_BEFORE_ROSTER_LOAD map to the public CONNECTING
                // state; the internal states include no full CONNECTED.
                boolean onOrConnecting = (state == InternalXmppConnectionState.CONNECTING ||
                        state == InternalXmppConnectionState.CONNECTED_BEFORE_ROSTER_LOAD);
                if (onOrConnecting) {
                    setState(XmppConnectionState.CONNECTING);
                } else if (state == InternalXmppConnectionState.DISCONNECTED) {
                    setState(XmppConnectionState.DISCONNECTED);
                }
            }
        });
        // This permanent listener cancels the pending delayed task on any error and on reaching
        // CONNECTED or DISCONNECTED, so the task scheduled in connect fires only while connecting
        // stays unresolved.
        stateListeners.addListener(new XmppConnectionStateListener() {
            @Override
            public void onConnectionError(XmppConnectionError error) {
                delayedTask.cancel();
            }

            @Override
            public void onStateChanged(@Nonnull XmppConnectionState oldState, @Nonnull XmppConnectionState newState) {
                if (newState == XmppConnectionState.CONNECTED || newState == XmppConnectionState.DISCONNECTED) {
                    delayedTask.cancel();
                }
            }
        });
    }

    public void connect(@Nullable XmppConnectCallback callback) {
        // Preconditions.checkState throws IllegalStateException unless the state is DISCONNECTED.
        Preconditions.checkState(state == XmppConnectionState.DISCONNECTED);
        connectStartTime = System.currentTimeMillis();

        // Wraps the caller's callback so that a successful connect also enables the watchdog, even
        // when callback is null.
        XmppConnectCallback connectCallback = new XmppConnectCallback() {
            @Override
            public void onConnected() {
                watchDog.setEnabled(true);
                if (callback != null) {
                    callback.onConnected();
                }
            }

            @Override
            public void onError(XmppConnectionError error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }
        };

        XmppConnectionState connectingState = XmppConnectionState.WILL_BE_CONNECTING;
        logger.info("Connect to xmpp server " + host + ":" + port + " as " + jid);

        Preconditions.checkState(state != XmppConnectionState.CONNECTING && state != connectingState);
        if (state == XmppConnectionState.CONNECTED) {
            logger.warning("XMPP in isOnline state - disconnecting before connecting");
            disconnect();
        }

        // Timeout, cancelled once the connection succeeds or fails
        delayedTask.schedule(platformInbound::initialize, 60000L);
        // WILL_BE_CONNECTING does not cancel the task just scheduled, because the permanent
        // listener cancels only on CONNECTED, DISCONNECTED or an error.
        setState(connectingState);

        logger.fine("Callback: " + connectCallback);

        // One-shot listener: it removes itself after the first error or the first CONNECTED, so
        // that outcome reaches connectCallback once.
        stateListeners.addListener(new XmppConnectionStateListener() {
            @Override
            public void onConnectionError(XmppConnectionError error) {
                logger.fine("Connection error: " + error);
                // Callbacks are posted to the main thread whatever thread the platform reports on.
                PlatformThreading.runOnMainThread((() -> connectCallback.onError(error)));

                stateListeners.removeListener(this);
            }

            @Override
            public void onStateChanged(@Nonnull XmppConnectionState oldState, @Nonnull XmppConnectionState newState) {
                logger.fine("State changed: " + newState);

                if (newState == XmppConnectionState.CONNECTED) {
                    long connectFinishTime = System.currentTimeMillis();
                    // For example, a start at 1000 ms and a finish at 3500 ms give 2500 / 1000 =
                    // 2.5 seconds.
                    double connectTime = (double) (connectFinishTime - connectStartTime) / 1000;
                    logger.info("Connection time: " + connectTime + "seconds");

                    PlatformThreading.runOnMainThread((connectCallback::onConnected));

                    stateListeners.removeListener(this);
                }
            }
        });
        // Called last, so the one-shot listener is already registered before the platform can
        // report anything.
        platformInbound.connectToServer(host, port, jid, password);
    }

    public boolean isConnected() {
        return state == XmppConnectionState.CONNECTED;
    }


    /**
     * Stores the new state before notifying, then tells state listeners the old and new values;
     * success listeners run only when the new state is CONNECTED. Setting the same state again
     * still notifies everyone.
     */
    public final void setState(XmppConnectionState newState) {
        XmppConnectionState oldState = this.state;

        this.state = newState;

        stateListeners.forEachListener((l) -> l.onStateChanged(oldState, newState));

        if (newState == XmppConnectionState.CONNECTED) {
            successListeners.forEachListener(XmppConnectionSuccessListener::onSuccess);
        }
    }

    public interface XmppConnectCallback {
        void onConnected();

        void onError(XmppConnection.XmppConnectionError error);
    }

    /**
     * Platform-side states, which onInternalStateChanged maps onto XmppConnectionState.
     */
    public enum InternalXmppConnectionState {
        DISCONNECTED, CONNECTING, CONNECTED_BEFORE_ROSTER_LOAD
    }

    public enum XmppConnectionState {
        DISCONNECTED, WILL_BE_CONNECTING, CONNECTING, CONNECTED
    }

    public enum XmppConnectionError {
        INIT_ERROR, AUTH_ERROR, TIMEOUT, DISCONNECT_BY_SERVER
    }

    /**
     * Disables the watchdog first, so a DISCONNECTED that follows is ignored by its state listener
     * and starts no reconnect.
     */
    public void disconnect() {
        watchDog.setEnabled(false);
        platformInbound.disconnect();
    }

    public interface XmppConnectionPlatformOutbound {

        void onInternalStateChanged(@Nonnull InternalXmppConnectionState state);

        void onInternalError(XmppConnectionError error);
    }
}
