/*
 * Callbacks a transport uses to report back to its plugin: a JID it could not deliver to, or an
 * envelope received from a JID with an optional channel name.
 */
package com.eldalix.ttm.backend.comm.communicationhub;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.ChannelName;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbComm;

public interface CommunicationPluginOutbound {
    @ObjectiveCName("undeliverableDevice:")
    void undeliverableDevice(@Nonnull Jid from);

    @ObjectiveCName("receivedFrom:message:channelName:")
    void receivedFrom(@Nonnull Jid from, @Nonnull PbComm.Envelope envelope, @Nullable ChannelName channelName);
}
