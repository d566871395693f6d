/*
 * Turns incoming protobuf envelopes from the XMPP plugin and any registered direct plugins into
 * typed items posted on the receiving manager's event bus, and keeps the per-peer plugin table
 * that MonitorComm.sendProtobuffMessage reads when sending. The XMPP plugin's listener and each
 * registered plugin's listener point at onEnvelopeReceived. That method first reassembles
 * multipart envelopes per bare JID, then maps the envelope's oneof case to a concrete message, RPC
 * request or RPC response class and stamps sender and transport on it. It finally drops items that
 * break transport or pairing rules and posts the rest. Unknown cases throw through Guava
 * Preconditions instead of being skipped.
 */
package com.eldalix.ttm.backend.comm.communicationhub;

import com.google.common.base.Preconditions;
import com.google.protobuf.InvalidProtocolBufferException;
import com.eldalix.ttm.backend.comm.core.RecievingManager;
import com.eldalix.ttm.backend.comm.core.multipart.MultipartProcessor;
import com.eldalix.ttm.backend.comm.core.platformInterfaces.ISendingImplementation;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.core.utils.PBDebug;
import com.eldalix.ttm.backend.comm.messages.AbstractItem;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.messages.TransportMethod;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbComm;

public class CommunicationHub implements ISendingImplementation {

    public static Logger LOG = TMLog.getLogger(CommunicationHub.class, Level.INFO);

    /**
     * Direct plugins keyed by their remoteJid, one per Jid, so registering a second plugin for the
     * same Jid replaces the first in this map.
     */
    public HashMap<Jid, CommunicationPlugin> plugins;

    /* Xmpp plugin is always available */
    public XmppCommunicationPlugin xmppPlugin;
    /**
     * Supplies the multipart processor, the roster used for the sender check and the event bus
     * that accepted items are posted to.
     */
    public final RecievingManager recievingManager;

    public CommunicationHub(RecievingManager recievingManager) {
        plugins = new HashMap<>();
        // The XMPP plugin is never put into plugins; MonitorComm reaches it through this field as
        // the fallback route.
        xmppPlugin = new XmppCommunicationPlugin();

        // Register this hub as receiver of the XMPP plugin's envelopes
        CommuncationPluginListener listener = this::onEnvelopeReceived;
        // The listener is written straight into the SafeListener fields rather than through
        // setListener: while notifying is true it goes to pendingListener, otherwise it replaces
        // listener at once.
        SafeListener safeListener = xmppPlugin.listeners;
        if (safeListener.notifying) {
            safeListener.pendingListener = listener;
        } else {
            safeListener.listener = listener;
        }

        this.recievingManager = recievingManager;
    }

    /**
     * A direct plugin carries traffic for its remoteJid; its envelopes come to this hub as the
     * XMPP plugin's do.
     */
    public void registerPlugin(CommunicationPlugin plugin) {
        plugins.put(plugin.remoteJid, plugin);
        plugin.listeners.setListener(this::onEnvelopeReceived);
    }

    /**
     * Removes whatever plugin is mapped under this plugin's remoteJid and clears the given
     * plugin's listener; afterwards MonitorComm finds no direct plugin for that Jid and sends
     * through XMPP.
     */
    public void unregisterPlugin(CommunicationPlugin plugin) {
        plugins.remove(plugin.remoteJid);
        plugin.listeners.setListener(null);
    }


    /**
     * Each plugin passes itself as the last argument, and its transportMethod is what gets stamped
     * on the item and tested against the item's allowedOnWebRTC and allowedOnXmpp rules.
     */
    public void onEnvelopeReceived(Jid jid, PbComm.Envelope envelope, ChannelName channel, CommunicationPlugin plugin) {
        // The transport comes from the delivering plugin, not from anything inside the envelope.
        TransportMethod transportMethod = plugin.transportMethod;
        AbstractRpcResponse response = null;
        AbstractRpcRequest request = null;
        AbstractMessage message = null;
        AbstractItem item = null;
        RecievingManager.LOG.fine("RCV <<<< " + PBDebug.toDebugString(envelope) + " from: " + jid + "("
                + transportMethod + ")");

        // Collect multipart pieces until the whole envelope is available
        if (envelope.getTypeCase() == PbComm.Envelope.TypeCase.MULTIPART) {
            MultipartProcessor multipartProcessor = recievingManager.multipartProcessor;
            PbComm.MultiPart multipart = envelope.getMultiPart();
            // Puzzles are keyed by bare JID, so one multipart message per bare JID can be in
            // progress and different resources of the same bare JID share that slot.
            MultipartProcessor.MultipartPuzzle puzzle = multipartProcessor.puzzles.get(jid.toBareJid());
            MultipartProcessor.LOG.finest("Recieved multipart " + multipart);
            if (puzzle == null) {
                puzzle = new MultipartProcessor.MultipartPuzzle(multipart);
                multipartProcessor.puzzles.put(jid.toBareJid(), puzzle);
            } else if (!puzzle.uuid.equals(multipart.getUuid())) {
                puzzle = new MultipartProcessor.MultipartPuzzle(multipart);
                multipartProcessor.puzzles.put(jid.toBareJid(), puzzle);
            } else {
                puzzle.addPart(multipart);
            }
            if (puzzle.nextPart == puzzle.totalParts) {
                Preconditions.checkArgument(puzzle.nextPart == puzzle.totalParts,
                        "Cannot get protobuff message from non complete puzzle.");
                try {
                    // The collected chunk bytes are the serialized whole envelope produced by the
                    // sender's split, so parsing them yields the original envelope, which then
                    // goes through the type switch below.
                    envelope = PbComm.Envelope.parseFrom(puzzle.data.toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    // A failed parse only prints the stack trace; the envelope becomes null and
                    // the method returns after the puzzle is removed.
                    e.printStackTrace();
                    envelope = null;
                }
                MultipartProcessor.LOG.finest("All parts done - returning " + envelope);
                // Removed after both success and parse failure, so the next part from this bare
                // JID begins a fresh puzzle.
                multipartProcessor.puzzles.remove(jid.toBareJid());
            } else {
                // Not complete yet: nothing can be decoded, so the method returns and waits for
                // further parts.
                envelope = null;
            }
            if (envelope == null) {
                return;
            }
        }

        // Dispatch uses each enum constant's position, not its name: 0 is a message, 1 an RPC
        // request, 2 an RPC response. These numbers, and those in the nested switches, must follow
        // the generated enum's constant order, and any reordering of it shifts the mapping.
        switch (envelope.getTypeCase().ordinal()) {
            case 0: {
                PbComm.Message pbMessage = envelope.getMessage();
                // Any message case without a branch here leaves message null, so the check below
                // throws NullPointerException naming that case.
                switch (pbMessage.getMessageCase().ordinal()) {
                    case 0:
                        message = new Messages.BatteryStatusMessage(pbMessage.getBatteryStatus());
                        break;
                    case 1:
                        message = new Messages.DataRemoteSettingsMessage(pbMessage.getDataRemoteSettings());
                        break;
                    case 2:
                        message = new Messages.TestMessage(pbMessage.getTestMessage());
                        break;
                    case 5:
                        message = new Messages.AudioPacket(pbMessage.getAudioPacket());
                        break;
                    case 6:
                        message = new Messages.BabyStationAudioStateMessage(pbMessage.getBabyStationAudioStateMessage());
                        break;
                    case 7:
                        message = new Messages.AppStateMessage(pbMessage.getAppStateMessage());
                        break;
                    case 8:
                        message = new Messages.StopVideoBroadcastingMessage(pbMessage.getStopVideoBroadcastingMessage());
                        break;
                    case 9:
                        message = new Messages.VideoFlashlightState(pbMessage.getVideoFlashlightState());
                        break;
                    case 10:
                        message = new Messages.SetVideoFlashlightMessage(pbMessage.getSetVideoFlashlightMessage());
                        break;
                    case 11:
                        message = new Messages.RequestPairingMessage(pbMessage.getRequestPairingMessage());
                        break;
                    case 12:
                        message = new Messages.RequestPairingResponseMessage(pbMessage.getRequestPairingResponseMessage());
                        break;
                    case 13:
                        message = new Messages.WebRTCCreateOfferMessage(pbMessage.getWebRTCCreateOfferMessage());
                        break;
                    case 14:
                        message = new Messages.WebRTCCreateAnswerMessage(pbMessage.getWebRTCCreateAnswerMessage());
                        break;
                    case 15:
                        message = new Messages.WebRTCCandidateMessage(pbMessage.getWebRTCCandidateMessage());
                        break;
                    case 16:
                        message = new Messages.CloudAccountSyncMessage(pbMessage.getCloudAccountSyncMessage());
                        break;
                    case 17:
                        message = new Messages.CommandPlayerState(pbMessage.getCommandPlayerState());
                        break;
                    case 18:
                        message = new Messages.StopCommandMessage(pbMessage.getStopCommandMessage());
                        break;
                    case 19:
                        message = new Messages.DeviceUnpairedMessage(pbMessage.getDeviceUnpairedMessage());
                        break;
                    case 20:
                        message = new Messages.ActivityLogUpdateMessage(pbMessage.getActivityLogUpdateMessage());
                        break;
                    default:
                        break;
                }
                // item aliases the typed variable so the shared checks after the outer switch work
                // for all three kinds.
                item = message;
                Preconditions.checkNotNull(item,
                        "Not implemented - create Message of type " + pbMessage.getMessageCase());
                // Only plain messages keep the raw protobuf message; RPC items keep just the inner
                // payload they were built from plus the uuid.
                message.setPbMessage(pbMessage);
                item.setFrom(jid);
                item.setTransportMethod(transportMethod);
                break;
            }
            case 1: {
                PbComm.RPCRequest rpcRequest = envelope.getRpcRequest();
                // Request cases map by position to RpcRequests classes; an unlisted case ends in
                // the NullPointerException check after the switch.
                switch (rpcRequest.getRpcRequestCase().ordinal()) {
                    case 0:
                        request = new RpcRequests.StartMonitoringRpcRequest(rpcRequest.getStartMonitoringRPCRequest());
                        break;
                    case 1:
                        request = new RpcRequests.StopMonitoringRpcRequest(rpcRequest.getStopMonitoringRPCRequest());
                        break;
                    case 2:
                        request = new RpcRequests.StopMonitoringFromBabyRpcRequest(rpcRequest.getStopMonitoringFromBabyRPCRequest());
                        break;
                    case 3:
                        request = new RpcRequests.PingRpcRequest(rpcRequest.getPingRequest());
                        break;
                    case 4:
                        request = new RpcRequests.StartVideoBroadcastingRpcRequest(rpcRequest.getStartVideoBroadcastingRPCRequest());
                        break;
                    case 5:
                        request = new RpcRequests.StopVideoBroadcastingRpcRequest(rpcRequest.getStopVideoBroadcastingRPCRequest());
                        break;
                    case 6:
                        request = new RpcRequests.StartVideoReceivingRpcRequest(rpcRequest.getStartVideoReceivingRPCRequest());
                        break;
                    case 7:
                        request = new RpcRequests.StopVideoReceivingRpcRequest(rpcRequest.getStopVideoReceivingRPCRequest());
                        break;
                    case 8:
                        request = new RpcRequests.ChangeCameraRpcRequest(rpcRequest.getChangeCameraRpcRequest());
                        break;
                    case 9:
                        request = new RpcRequests.StartListeningRpcRequest(rpcRequest.getStartListeningRPCRequest());
                        break;
                    case 10:
                        request = new RpcRequests.StopListeningRpcRequest(rpcRequest.getStopListeningRPCRequest());
                        break;
                    case 11:
                        request = new RpcRequests.StartActivityLogRpcRequest(rpcRequest.getStartActivityLogRpcRequest());
                        break;
                    case 12:
                        request = new RpcRequests.StopActivityLogRpcRequest(rpcRequest.getStopActivityLogRpcRequest());
                        break;
                    case 13:
                        request = new RpcRequests.RefreshActivityLogRpcRequest(rpcRequest.getRefreshActivityLogRpcRequest());
                        break;
                    case 14:
                        request = new RpcRequests.GetSignedUrlRpcRequest(rpcRequest.getGetSignedUrlRpcRequest());
                        break;
                    case 15:
                        request = new RpcRequests.NumberAdderRpcRequest(rpcRequest.getNumberAdderRPCRequest());
                        break;
                    case 16:
                        request = new RpcRequests.PlayCommandRpcRequest(rpcRequest.getPlayCommandRpcRequest());
                        break;
                    case 17:
                        request = new RpcRequests.StartOfflineModeRpcRequest(rpcRequest.getStartOfflineModeRPCRequest());
                        break;
                    default:
                        break;
                }
                item = request;
                Preconditions.checkNotNull(item,
                        "Not implemented - create Message of type " + rpcRequest.getRpcRequestCase());
                item.setFrom(jid);
                item.setTransportMethod(transportMethod);
                // The uuid is read from the RPCRequest wrapper, not from the inner request the
                // item was built from, so it is copied in a separate step.
                request.setUuid(rpcRequest.getUuid());
                break;
            }
            case 2: {
                PbComm.RPCResponse rpcResponse = envelope.getRpcResponse();
                // Response cases map by position to RpcResponses classes in the same way, with the
                // same failure for unlisted cases.
                switch (rpcResponse.getRpcResponseCase().ordinal()) {
                    case 0:
                        response = new RpcResponses.EmptyRpcResponse(rpcResponse.getEmptyRPCResponse());
                        break;
                    case 1:
                        response = new RpcResponses.StartMonitoringRpcResponse(rpcResponse.getStartMonitoringRPCResponse());
                        break;
                    case 2:
                        response = new RpcResponses.StopMonitoringRpcResponse(rpcResponse.getStopMonitoringRPCResponse());
                        break;
                    case 3:
                        response = new RpcResponses.PingRpcResponse(rpcResponse.getPingRPCResponse());
                        break;
                    case 4:
                        response = new RpcResponses.StartVideoReceivingRpcResponse(rpcResponse.getStartVideoReceivingRPCResponse());
                        break;
                    case 5:
                        response = new RpcResponses.StartVideoBroadcastingRpcResponse(rpcResponse.getStartVideoBroadcastingRPCResponse());
                        break;
                    case 6:
                        response = new RpcResponses.ChangeCameraRpcResponse(rpcResponse.getChangeCameraRpcResponse());
                        break;
                    case 7:
                        response = new RpcResponses.ActivitityLogRpcResponse(rpcResponse.getActivityLogRpcResponse());
                        break;
                    case 8:
                        response = new RpcResponses.GetSignedUrlRpcResponse(rpcResponse.getGetSignedUrlRpcResponse());
                        break;
                    case 9:
                        response = new RpcResponses.NumberAdderRpcResponse(rpcResponse.getNumberAdderRPCResponse());
                        break;
                    case 10:
                        response = new RpcResponses.PlayCommandRpcResponse(rpcResponse.getPlayCommandRpcResponse());
                        break;
                    default:
                        break;
                }
                item = response;
                Preconditions.checkNotNull(item,
                        "Not implemented - create Message of type " + rpcResponse.getRpcResponseCase());
                item.setFrom(jid);
                item.setTransportMethod(transportMethod);
                // As for requests, the uuid is copied from the wrapper.
                response.setUuid(rpcResponse.getUuid());
                break;
            }
            default:
                // Reached for the not-set case or any other position past 2; checkState(false)
                // always throws IllegalStateException.
                Preconditions.checkState(false, "Type in message " + envelope + " is not set!");
                break;
        }

        Preconditions.checkNotNull(item, "Unknown main type in recieved item - " + envelope);
        // A sender passes if the item type accepts unpaired senders or the roster finds a device
        // for jid.
        boolean allowedSender = item.allowedForUnpaired() || recievingManager.roster.findDevice(jid) != null;
        // Checks run in this order and only the first failing one is logged; any failure drops the
        // item without notifying the sender.
        if (!item.allowedOnWebRTC() && transportMethod == TransportMethod.WEBRTC) {
            RecievingManager.LOG.warning(String.format("Message not allowed on WebRTC channel! (%s)", item));
        } else if (!item.allowedOnXmpp() && transportMethod == TransportMethod.XMPP) {
            RecievingManager.LOG.warning(String.format("Message not allowed on XMPP channel! (%s)", item));
        } else if (!allowedSender) {
            RecievingManager.LOG.warning(String.format("Message from invalid user %s (%s)", jid, item));
        } else {
            // Subscribers here include the RPC and message processors that MonitorComm.init
            // registers on this bus.
            recievingManager.eventBus.post(item);
        }
    }
}
