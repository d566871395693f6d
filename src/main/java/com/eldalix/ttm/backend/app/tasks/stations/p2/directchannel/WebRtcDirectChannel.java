/*
 * Runs one WebRTC link to a single remote peer on top of a platform-specific implementation.
 * Signaling goes over the regular messaging. Offers, answers and batched ICE candidates from the
 * platform are sent as messages through communicationProvider, and the peer's matching messages
 * arrive through the event bus handlers and go back into the platform. A side takes its role,
 * listener or initiator, on first use and keeps it. Once the platform reports CONNECTED, the
 * nested plugin carries serialized envelopes over the platform's data channel, and received bytes
 * are parsed and handed to the plugin's outbound.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import static com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState.BACKEND_CONNECTING;
import static com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState.CONNECTED;
import static com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState.DISCONNECTED;

import com.google.common.base.Preconditions;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.Weak;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.tasks.stations.RemoteVideoListener;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.ICEQueue.ICECandidate;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPlugin;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginOutbound;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

public class WebRtcDirectChannel implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(BabyStation.class, Level.INFO);

    /**
     * The j2objc annotation makes this a weak reference in the Objective-C translation.
     */
    @Weak public CommunicationProvider communicationProvider;

    public enum Role {
        UNKNOWN,
        INITIATOR,
        LISTENER
    }

    public final ICEQueue iceQueue;
    public final WebRtcPlatformInbound platform;
    public final Jid remoteJid;
    public VideoProcessor videoProcessor;

    /**
     * Stays UNKNOWN until the first listenForConnection or initiateConnection. Nothing resets it,
     * so one instance stays a listener or an initiator for good.
     */
    public Role role;
    /**
     * Becomes true once the platform has ever reported CONNECTED and is never cleared. It makes
     * initiateConnection restart the connection instead of initiating a new one.
     */
    public boolean hasConnected;

    public WebRtcConnectionState connectionState = DISCONNECTED;

    public MulticastListener<RemoteVideoListener> videoListeners = new MulticastListener<>();
    public MainThreadListener<WebRtcConnectionStateListener> stateListeners = new MainThreadListener<>();

    public WebRtcDirectChannel(Jid remoteJid, CommunicationProvider communicationProvider) {
        this.hasConnected = false;
        this.role = Role.UNKNOWN;

        WebRtcPlatformInbound platform;
        PlatformClasses platformClasses = PlatformClasses.getInstance();
        // Without platform classes the channel cannot build its platform layer, so it fails at
        // once.
        if(platformClasses == null) {
            throw new NullPointerException();
        }
        try {
            // The platform class is created through its no-argument constructor. Any failure
            // becomes a RuntimeException that does not carry the cause.
            platform = platformClasses.webRtcPlatformClass.newInstance();
        } catch(Exception ex) {
            throw new RuntimeException();
        }
        this.platform = platform;
        this.communicationProvider = communicationProvider;
        this.remoteJid = remoteJid;

        // Registering hooks the @Subscribe handlers below to signaling messages from this
        // provider.
        communicationProvider.getEventBus().register(this);

        // Each batch from the queue becomes one candidate message, however many candidates it
        // holds.
        this.iceQueue = new ICEQueue(candidates -> {
            Messages.WebRTCCandidateMessage message = new Messages.WebRTCCandidateMessage(candidates);
            logger.fine("Sending big message with " + candidates.size() + " candidates.");
            WebRtcDirectChannel.this.communicationProvider.sendMessage(message);
        });

        WebRtcPlatformOutbound webRtcPlatformOutbound = new WebRtcPlatformOutbound() {
            @Override
            public void onStateChanged(WebRtcConnectionState newState) {
                logger.fine("Current state: " + connectionState + ", new state: " + newState);

                // hasConnected is set before the listeners hear of the change.
                if(newState == CONNECTED) {
                    hasConnected = true;
                }

                setConnectionState(newState);
            }

            @Override
            public void onAnswerCreated(String answer) {
                logger.finest("Sent SendCreateAnswer");
                Messages.WebRTCCreateAnswerMessage message = new Messages.WebRTCCreateAnswerMessage(answer);
                WebRtcDirectChannel.this.communicationProvider.sendMessage(message);
            }

            @Override
            public void onCandidate(String candidate, int someNumber, String sth) {
                logger.finest("Sent SendCandidate");
                ICEQueue queue = WebRtcDirectChannel.this.iceQueue;
                ICECandidate iceCandidate = new ICECandidate(candidate, someNumber, sth);
                // Each candidate schedules the batch task again with a delay of 200, under the
                // list's lock. The task takes the same lock when it copies the list.
                synchronized(queue.candidates) {
                    queue.candidates.add(iceCandidate);
                    queue.debounceTask.schedule(200);
                }
            }

            @Override
            public void onOfferCreated(String offer) {
                logger.finest("Sent SendCreateOffer");
                Messages.WebRTCCreateOfferMessage message = new Messages.WebRTCCreateOfferMessage(offer);
                WebRtcDirectChannel.this.communicationProvider.sendMessage(message);
            }

            @Override
            public void onIceGatheringFinished() {
                ICEQueue queue = WebRtcDirectChannel.this.iceQueue;
                // At the end of gathering, the queued batch is sent at once instead of waiting,
                // and an empty queue sends nothing. Java monitors are reentrant, so if runNow runs
                // the task on this thread, the task's own lock on the list does not block.
                synchronized(queue.candidates) {
                    ICEQueue.logger.fine("Flush! - " + queue.candidates.size());

                    if(queue.candidates.size() > 0) {
                        queue.debounceTask.runNow();
                    }
                }
            }

            @Override
            public void onDataReceived(byte[] data, ChannelName channelName) {
                try {
                    // Each received byte array must hold one serialized Envelope. It goes to the
                    // outbound set through the plugin, tagged with the remote peer, and unparsable
                    // data is logged and dropped.
                    PbComm.Envelope envelope = PbComm.Envelope.parseFrom(data);
                    outbound.receivedFrom(remoteJid, envelope, channelName);
                } catch(InvalidProtocolBufferException ex) {
                    logger.severe("Cannot parse data to protobuff message! (webrtc)");
                }

            }

            @Override
            public void onVideoFrame(@Nonnull Object frame) {
                // Incoming frames go to every video listener as they are.
                WebRtcDirectChannel.this.videoListeners.forEachListener(listener -> listener.onVideoFrame(frame));
            }
        };

        // The platform gets the fixed default server list and the callbacks above.
        platform.initialize(new DefaultWebRtcConfiguration(), webRtcPlatformOutbound);

        this.videoProcessor = new VideoProcessor() {
            @Override
            public void processVideoFrame(@Nonnull Object buffer, @Nonnull Object rotation) {
                WebRtcDirectChannel.this.platform.sendVideoFrame(buffer, rotation);
            }
        };

        // The plugin is built last, because its inbound reads this channel's platform and
        // connectionState.
        this.plugin = new WebRtcCommunicationPlugin(remoteJid);
    }

    public void listenForConnection() {
        // Throws IllegalStateException if this channel has already initiated.
        Preconditions.checkState(this.role == Role.UNKNOWN || this.role == Role.LISTENER);

        // A wrong state is only logged, and listening goes ahead anyway.
        if(this.connectionState != DISCONNECTED) {
            logger.warning("Listen for connection from not disconnected state - should not happen! " + this.connectionState);
        }

        // BACKEND_CONNECTING is reported before the platform starts listening, so listeners see it
        // first.
        this.setConnectionState(BACKEND_CONNECTING);
        this.role = Role.LISTENER;
        this.platform.listenForConnection();
    }

    @Subscribe
    public void handleCandidate(Messages.WebRTCCandidateMessage message) {
        logger.finest("recieved Candidate message");
        List<ICECandidate> candidates = message.getCandidates();

        // The candidates go to the platform in the order the peer sent them.
        for(ICECandidate candidate: candidates) {
            this.platform.handleIceCandidate(candidate.sdp, candidate.sdpMLineIndex, candidate.sdpMid);
        }
    }

    @Subscribe
    public void handleCreateAnser(Messages.WebRTCCreateAnswerMessage message) {
        logger.finest("recieved createAnswer message");
        this.platform.handleAnswer(message.getSdp());
    }

    @Subscribe
    public void handleCreateOffer(Messages.WebRTCCreateOfferMessage message) {
        logger.finest("recieved createOffer message");
        this.platform.handleOffer(message.getSdp());
    }

    /**
     * Sends the queued ICE candidates at once instead of after the debounce delay, as the end of
     * gathering does.
     */
    public void flush() {
        // Same lock and rule as at the end of gathering: only a non-empty queue is sent.
        synchronized (iceQueue.candidates) {
            if (iceQueue.candidates.size() > 0) {
                iceQueue.debounceTask.runNow();
            }
        }
    }

    /**
     * Starts sending the local video frames to the peer.
     */
    public void sendBuffers() {
        platform.enableVideoBroadcasting();
    }

    public void stopVideoSender() {
        // Stops sending local frames while the connection stays up.
        platform.disableVideoBroadcasting();
    }

    /**
     * Drops the WebRTC connection. Unless it is final, a listening side listens again at once, so
     * the peer can connect anew.
     */
    public void disconnect(boolean isFinal) {
        // DISCONNECTED is set here directly. Because setConnectionState ignores repeats, listeners
        // hear it once even if the platform reports it too.
        platform.closeConnection();
        setConnectionState(DISCONNECTED);
        // Example: a listener that disconnects with isFinal false goes to DISCONNECTED, then to
        // BACKEND_CONNECTING, and listens again. An initiator just stays DISCONNECTED.
        if (!isFinal && role == Role.LISTENER) {
            listenForConnection();
        }
    }

    public void initiateConnection() {
        if(this.connectionState != DISCONNECTED) {
            logger.warning("Initiate connection from not disconnected state - should not happen! " + this.connectionState);
        }

        // Throws IllegalStateException if this channel is already listening.
        Preconditions.checkState(this.role == Role.UNKNOWN || this.role == Role.INITIATOR);

        this.setConnectionState(BACKEND_CONNECTING);
        this.role = Role.INITIATOR;

        // After an earlier successful connection, the platform is asked to restart rather than
        // initiate.
        if(this.hasConnected) {
            this.platform.restartConnection();
        } else {
            this.platform.initiateConnection();
        }
    }

    public final void setConnectionState(WebRtcConnectionState newState) {
        // Repeats are ignored, so listeners hear only real changes.
        if(newState == this.connectionState) {
            return;
        }

        // Listeners are notified before the field changes. A listener that reads connectionState
        // during a synchronous call still sees the old state.
        this.stateListeners.notifyListeners(listener -> listener.onStateChanged(newState), false);
        this.connectionState = newState;
    }

    /**
     * Set by the plugin's setOutbound, and incoming envelopes are passed on through it.
     */
    public CommunicationPluginOutbound outbound;

    public final WebRtcCommunicationPlugin plugin;
    
    public class WebRtcCommunicationPlugin extends CommunicationPlugin {

        public WebRtcCommunicationPlugin(Jid jid) {
            // The inbound side ignores the jid argument of sendTo, since this plugin only reaches
            // remoteJid.
            super(TransportMethod.WEBRTC, false, jid, "webrtc", new CommunicationPluginInbound() {
                @Override
                public void sendTo(@Nonnull Jid jid, @Nonnull PbComm.Envelope envelope, @Nonnull ChannelName target) {
                    platform.sendData(envelope.toByteArray(), target);
                }

                @Override
                public boolean isAvailable() {
                    // Available only while CONNECTED; during BACKEND_CONNECTING or CONNECTING
                    // nothing can be sent.
                    return connectionState == CONNECTED;
                }

                @Override
                public void setOutbound(@Nonnull CommunicationPluginOutbound newOutbound) {
                    outbound = newOutbound;
                }
            });
        }

        @Override
        public boolean accepts(@Nonnull Jid targetJid) {
            // Takes traffic only for the one remote peer, and only while the plugin reports itself
            // available.
            return remoteJid.equals(targetJid) && this.isAvailable();
        }
    }
}
