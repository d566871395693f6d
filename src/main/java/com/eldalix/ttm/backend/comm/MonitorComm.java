/*
 * Holds the single process-wide communication stack and splits outgoing items for sending. The
 * constructor wires a MultipartProcessor into a RecievingManager and that into a CommunicationHub.
 * getInstance creates the instance on first use and then calls init, which registers the RPC and
 * message processors on the receiving manager's event bus. sendProtobuffMessage serializes an item
 * and sends it whole if it is under 63000 bytes, otherwise as numbered chunks sharing one uuid;
 * every piece goes to a callback that chooses between the peer's direct plugin and the XMPP
 * plugin. The static getters all go through getInstance, so the first call to any of them triggers
 * setup.
 */
package com.eldalix.ttm.backend.comm;

import com.google.common.eventbus.EventBus;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.ByteString;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationHub;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPlugin;
import com.eldalix.ttm.backend.comm.core.RecievingManager;
import com.eldalix.ttm.backend.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.comm.messages.Multipart;
import com.eldalix.ttm.backend.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.comm.tasks.messages.MessageProcessor;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcProcessor;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.UUIDUtils;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

import pb.PbComm;

/**
 * Communication api class
 */
public class MonitorComm {

    public static final Logger logger = TMLog.getLogger(MonitorComm.class, Level.INFO);
    /**
     * Assigned only inside getInstance; the static getters and the send callback reach it through
     * getInstance.
     */
    public static MonitorComm instance;
    public CommunicationHub communicationHub;
    public RecievingManager recievingManager;
    public MultipartProcessor multipartProcessor;
    /**
     * The two processors stay null until init runs, so an instance built with new MonitorComm()
     * alone has neither.
     */
    public RpcProcessor rpcProcessor;
    public MessageProcessor messageProcessor;
    /**
     * A separate bus from recievingManager.eventBus; init registers the processors on that one,
     * not on this.
     */
    public EventBus eventBus;

    /**
     * Built bottom-up because each component takes the previous one: the hub hands decoded items
     * to the receiving manager, which owns the multipart processor.
     */
    public MonitorComm() {
        multipartProcessor = new MultipartProcessor();
        recievingManager = new RecievingManager(multipartProcessor);
        communicationHub = new CommunicationHub(recievingManager);
        eventBus = new EventBus();
    }

    /**
     * Synchronized so concurrent first calls create one instance, and init finishes inside the
     * same lock before any getInstance caller receives it.
     */
    public static synchronized MonitorComm getInstance() {
        if(instance == null) {
            instance = new MonitorComm();
            instance.init();
        }
        return instance;
    }

    @Nonnull
    public static EventBus getEventBus() {
        return MonitorComm.getInstance().eventBus;
    }

    @Nonnull
    public static MessageProcessor getMessageProcessor() {
        return MonitorComm.getInstance().messageProcessor;
    }

    @Nonnull
    public static RpcProcessor getRpcProcessor() {
        return MonitorComm.getInstance().rpcProcessor;
    }

    /**
     * Calling it again would create new processors and register them as well, leaving the old ones
     * subscribed, so each item would reach both sets.
     */
    public final void init() {
        rpcProcessor = new RpcProcessor();
        messageProcessor = new MessageProcessor();

        /* Subscribe rpc/message processors to events */
        recievingManager.eventBus.register(rpcProcessor);
        recievingManager.eventBus.register(messageProcessor);
    }

    /**
     * Both paths end in the same routing callback: one call for a small item, one call per chunk
     * for a large one.
     */
    @ObjectiveCName("sendProtobuffMessageTo:message:")
    public static void sendProtobuffMessage(final Jid jid, final AbstractItem message) {

        logger.fine("SND >>>> " + PBDebug.toDebugString(message.asEnvelope()));
        // Sends each part through the direct plugin when possible, otherwise through the XMPP plugin
        MultipartProcessor.IMultipartSplitProcessor processor = new MultipartProcessor.IMultipartSplitProcessor() {
            @Override
            public void process(AbstractItem part) {
                CommunicationHub hub = MonitorComm.getInstance().communicationHub;
                CommunicationHub.LOG.finest("Sending message to " + jid);
                CommunicationPlugin xmppPlugin = hub.xmppPlugin;
                CommunicationPlugin plugin = hub.plugins.get(jid);
                CommunicationHub.LOG.fine("Has direct plugin? " + plugin);
                // The WebRTC test is made on the part regardless of the direct plugin's own
                // transportMethod; the check further down then tests the part against whichever
                // plugin was picked.
                if (plugin == null || !plugin.isAvailable() || !part.canSendThrough(TransportMethod.WEBRTC)) {
                    plugin = xmppPlugin;
                }
                // An unavailable plugin only produces a warning here; the send is still attempted
                // below.
                if (!plugin.isAvailable()) {
                    CommunicationHub.LOG.warning("Connection in " + plugin + " is not available to sendMessage message "
                            + part);
                }
                if (part.canSendThrough(plugin.transportMethod) && plugin.accepts(jid)) {
                    CommunicationHub.LOG.fine("SND >>>> " + PBDebug.toDebugString(part.asEnvelope()) + "["
                            + plugin.transportMethod + "]");
                    PbComm.Envelope envelope = part.asEnvelope();
                    ChannelName webRTCChannel = part.getWebRTCChannel();
                    boolean forceToSend = part.forceToSend();
                    CommunicationPlugin.LOG.fine("to: " + jid + " through: " + webRTCChannel + "\n" + envelope);
                    // A JID listed as undeliverable on this plugin is skipped unless the part sets
                    // forceToSend.
                    boolean deliverable = !plugin.undeliverableJids.contains(jid);
                    if (!forceToSend && !deliverable) {
                        CommunicationPlugin.LOG.warning("JID " + jid + " is set as undeliverable - message was not sent");
                    } else {
                        plugin.inbound.sendTo(jid, envelope, webRTCChannel);
                    }
                } else {
                    // Parts the chosen plugin may not carry, or whose jid it does not accept, are
                    // only logged; nothing reaches the caller.
                    CommunicationHub.LOG.severe("Not allowed to sendMessage message " + part + "through "
                            + plugin.transportMethod + " to:" + jid);
                    CommunicationHub.LOG.severe("canSendThrough: " + part.canSendThrough(plugin.transportMethod)
                            + ", isAvailableFor: " + plugin.accepts(jid));
                }
            }
        };

        // Split item to part for send
        PbComm.Envelope envelope = message.asEnvelope();
        // 63000 is both the threshold and the chunk size, so an envelope of exactly 63000 bytes
        // already takes the split path.
        if (envelope.getSerializedSize() < 63000) {
            processor.process(message);
            MultipartProcessor.LOG.finest("Sending message as whole - " + envelope);
        } else {
            byte[] bytes = envelope.toByteArray();
            String uuid = UUIDUtils.randomUuid();
            // For example 130000 bytes gives 130000 / 63000 + 1 = 2 + 1 = 3 parts.
            int total = bytes.length / 63000 + 1;
            MultipartProcessor.LOG.finest("Sending message as " + total + " parts - " + envelope);
            for (int index = 0; index < total; index++) {
                // Every chunk but the last is 63000 bytes and the last takes the rest, e.g. 130000
                // - 2 * 63000 = 4000 bytes for index 2.
                int size = index + 1 < total ? 63000 : bytes.length - index * 63000;
                int offset = index * 63000;
                byte[] chunk = Arrays.copyOfRange(bytes, offset, size + offset);
                // Index, total and the shared uuid are what CommunicationHub.onEnvelopeReceived
                // uses to collect the chunks into one puzzle and parse the whole envelope once it
                // is complete.
                PbComm.MultiPart part = PbComm.MultiPart.newBuilder()
                        .setPart(index)
                        .setData(ByteString.copyFrom(chunk))
                        .setTotal(total)
                        .setUuid(uuid)
                        .build();
                Jid from = message.getFrom();
                TransportMethod transportMethod = message.getTransportMethod();
                // Each chunk becomes its own item carrying the original sender and transport
                // method, so routing decisions in the callback use the MultiPartMessage's own
                // canSendThrough, getWebRTCChannel and forceToSend.
                AbstractItem<PbComm.MultiPart> partItem = new Multipart.MultiPartMessage(part);
                partItem.setFrom(from);
                partItem.setTransportMethod(transportMethod);
                processor.process(partItem);
            }
        }

    }
}
