package com.eldalix.ttm.backend.comm.communicationhub;

import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.ChannelName;

import pb.PbComm;

public interface CommuncationPluginListener {

    /**
     * Used to pass recieved envelopes from plugins to CommunicationHub
     * @param jid User JID
     * @param envelope Recieved envelope
     * @param channel Communication channel
     */
    void onEnvelopeReceived(Jid jid, PbComm.Envelope envelope, ChannelName channel, CommunicationPlugin plugin);
}
