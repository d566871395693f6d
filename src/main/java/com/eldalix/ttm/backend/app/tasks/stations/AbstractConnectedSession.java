package com.eldalix.ttm.backend.app.tasks.stations;

import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.stations.p2.PingableService;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.DirectConnectionStateObserver;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionStateListener;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcDirectChannel;
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holding references to connection related stuff.
 * Designed for usage inside of Station
 */
public abstract class AbstractConnectedSession<T extends AbstractStation> implements ManualRelease,
        DirectConnectionStateObserver, CommunicationProvider {

    private static final Logger logger = TMLog.getLogger(AbstractConnectedSession.class, Level.INFO);
    public final Roster roster;
    public final WebRtcDirectChannel directChannel;
    public final XmppDevice xmppDevice;
    public final Jid remoteJid;
    public PingableService pingableService;
    @Weak
    public final T station;
    /**
     * This message bus can be used for all related communication of this session.
     */
    public EventBus eventBus;
    public ConnectionState connectionState;

    /**
     * Constructor does all possible initialization for connected device.
     * No calls to network and other async stuff here.
     */
    public AbstractConnectedSession(final T station, Jid remote) {
        final XmppClient xmppClient = AppSession.getInstance().xmppClient;
        this.roster = AppSession.getInstance().getRoster();
        eventBus = new EventBus();
        // Sessions start in this state, so forEachSessionInState(ONLINE or OFFLINE, ...) skips
        // them until the field is changed.
        connectionState = ConnectionState.INITIALIZING_OR_DESTROYING;
        // Registers this session's own @Subscribe methods, which receive the AbstractItems the
        // station posts for this remote JID.
        eventBus.register(this);
        xmppDevice = roster.findDevice(remote); // Cached roster object
        this.station = station;
        this.remoteJid = remote;
        // The channel must exist before the state listener is attached and before its plugin is
        // registered with the hub.
        directChannel = new WebRtcDirectChannel(remote, this);
        this.directChannel.stateListeners.setListener(new WebRtcConnectionStateListener() {
            @Override
            public void onStateChanged(WebRtcConnectionState _state) {

                // Only CONNECTED and DISCONNECTED are forwarded; every other WebRTC state is
                // ignored.
                switch (_state) {
                    case CONNECTED:
                        onDirectConnectionEnabled(true);
                        return;
                    case DISCONNECTED:
                        onDirectConnectionEnabled(false);
                        return;
                }
            }
        });

        // Connect when receiving messages from the plugin
        // Register inbound "plugin" for WebRTC direct connection initiated on demand
        MonitorComm.getInstance().communicationHub.registerPlugin(directChannel.plugin);
    }

    public abstract void onStop();

    public abstract void onStart();

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    @Override
    public Jid getJid() {
        return remoteJid;
    }

    /**
     * Unregisters from the bus first so no more items are dispatched, then removes the plugin so
     * the hub stops routing to the channel before it is released.
     */
    public void release() {
        eventBus.unregister(this);
        // Disconnect when receiving messages from the plugin
        // Unregister inbound "plugin" for WebRTC direct connection initiated on demand
        MonitorComm.getInstance().communicationHub.unregisterPlugin(directChannel.plugin);
        directChannel.release();
    }

    @Override
    public String toString() {
        return "AbstractConnectedSession{" +
                "remoteJid=" + remoteJid +
                ", connectionState=" + connectionState +
                '}';
    }

    /**
     * Removes a listener for remote video of this peer.
     *
     * @param listener Listener for remote video
     */
    @ObjectiveCName("removeRemoteVideoListener:")
    public void removeRemoteVideoListener(RemoteVideoListener listener) {
        directChannel.videoListeners.removeListener(listener);
    }

    @Override
    public void sendRpc(AbstractRpcRequest _request) {
        // The reply is handled by the request's own callback, not by this session.
        MonitorComm.getRpcProcessor().call(remoteJid, _request, 0.0, _request.getCallback());
    }

    @Override
    public void sendMessage(AbstractMessage msg) {
        MonitorComm.getMessageProcessor().sendMessage(remoteJid, msg);
    }

    /**
     * ONLINE and OFFLINE are the states forEachSessionInState filters on.
     */
    public enum ConnectionState {
        ONLINE,
        OFFLINE,
        INITIALIZING_OR_DESTROYING
    }
}
