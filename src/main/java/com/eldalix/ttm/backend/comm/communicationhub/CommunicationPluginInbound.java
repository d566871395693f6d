/*
 * Platform side of a plugin's transport: the plugin hands it an outbound callback through
 * setOutbound, sends envelopes with sendTo and asks isAvailable.
 */
package com.eldalix.ttm.backend.comm.communicationhub;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.ChannelName;

import javax.annotation.Nonnull;

import pb.PbComm;

public interface CommunicationPluginInbound {


    /**
     * Registers callbacks for receiving all messages.
     */
    @ObjectiveCName("setCommunicationPluginOutbound:")
    void setOutbound(@Nonnull CommunicationPluginOutbound outbound);

    /**
     * The ObjectiveCName annotations fix each method's selector name in code translated with
     * J2ObjC.
     */
    @ObjectiveCName("sendTo:message:channel:")
    void sendTo(@Nonnull Jid senderJid, @Nonnull PbComm.Envelope envelope, @Nonnull ChannelName channelName);

    /**
     * If transport for the plugin is available.
     */
    boolean isAvailable();
}
