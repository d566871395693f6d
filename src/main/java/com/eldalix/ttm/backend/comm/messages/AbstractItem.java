/*
 * Base for every item sent over the comm layer. It holds a protobuf payload, the sender JID,
 * threading hints and an optional pinned transport, and subclasses turn it into a PbComm.Envelope
 * through asEnvelope. The allowed* hooks are permissive by default, and subclasses override them.
 * canSendThrough combines those hooks with the transport pin to decide whether a given channel may
 * carry the item.
 */
package com.eldalix.ttm.backend.comm.messages;

import com.google.j2objc.annotations.ObjectiveCName;
import com.google.protobuf.MessageLite;
import com.eldalix.ttm.backend.comm.core.utils.Jid;

import java.util.concurrent.Executor;

import pb.PbComm;

public abstract class AbstractItem<T extends MessageLite> {
    public T pbData;

    /**
     * Each item creates one builder, and every asEnvelope call reuses it, so subclasses write
     * their part into the same builder each time.
     */
    public PbComm.Envelope.Builder pbEnvelopeBuilder = PbComm.Envelope.newBuilder();

    public Jid from = null;

    /**
     * Defaults to true; threadExecutor stays null unless a subclass or caller sets it.
     */
    public Boolean runOnMainThread = true;
    public Executor threadExecutor = null;

    /**
     * Null means no transport is pinned, and canSendThrough then allows any channel the hooks
     * permit.
     */
    public TransportMethod transportMethod;

    public AbstractItem(T pbData) {
        this.pbData = pbData;
    }

    public AbstractItem(Jid from, T pbData) {
        this(pbData);
        this.from = from;
    }

    public AbstractItem() {
    }

    public T getPb() {
        return pbData;
    }

    public void setPb(T pbData) {
        this.pbData = pbData;
    }

    public Jid getFrom() {
        return from;
    }

    public void setFrom(Jid from) {
        this.from = from;
    }

    public Boolean getRunOnMainThread() {
        return runOnMainThread;
    }

    public Executor getThreadExecutor() {
        return threadExecutor;
    }

    public abstract PbComm.Envelope asEnvelope();

    public TransportMethod getTransportMethod() {
        return transportMethod;
    }

    public void setTransportMethod(TransportMethod transportMethod) {
        this.transportMethod = transportMethod;
    }

    /**
     * Example: with transportMethod XMPP and the default hooks, XMPP returns true and WEBRTC
     * returns false; with transportMethod null, both return true.
     */
    @ObjectiveCName("canSendThrough:")
    public boolean canSendThrough(TransportMethod transportMethod) {
        switch (transportMethod) {
            case WEBRTC:
                return allowedOnWebRTC() && (getTransportMethod() == null || getTransportMethod() == TransportMethod.WEBRTC);
            case XMPP:
                return allowedOnXmpp() && (getTransportMethod() == null || getTransportMethod() == TransportMethod.XMPP);
            default:
                return false;
        }
    }

    public boolean allowWhenNotConnectedStateWithSecondDevice() {
        return true;
    }

    /**
     * @return True whether the message can be send without being paired with the second device
     */
    public boolean allowedForUnpaired() {
        return false;
    }

    /**
     * @return True whether the message can be send through the WEBRTC channel.
     */
    public boolean allowedOnWebRTC() {
        return true;
    }

    /**
     * @return True whether the message can be send through the XMPP.
     */
    public boolean allowedOnXmpp() {
        return true;
    }

    public boolean forceToSend() {
        return true;
    }

    /**
     * Defaults to the COMM data channel; subclasses may return another ChannelName.
     */
    public ChannelName getWebRTCChannel() {
        return ChannelName.COMM;
    }

    @Override
    public String toString() {
        return new StringBuilder("AbstractItem{transportMethod=").append(transportMethod).append(", from='").append(from).append('\'').append(", pb=").append(pbData).append('}').toString();
    }
}
