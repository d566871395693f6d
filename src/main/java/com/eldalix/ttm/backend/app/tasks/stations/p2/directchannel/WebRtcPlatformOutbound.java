/*
 * Callbacks that the platform's WebRTC implementation makes into the channel: signaling data to
 * send to the peer, ICE progress, received data and video, and state changes.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.messages.ChannelName;

import javax.annotation.Nonnull;

/**
 * This is platform outbound interface.
 */
public interface WebRtcPlatformOutbound {

    @ObjectiveCName("sendOfferWithSdp:")
    void onOfferCreated(@Nonnull String sdpOffer);

    @ObjectiveCName("sendAnswerWithSdp:")
    void onAnswerCreated(@Nonnull String sdpAnswer);

    /**
     * @param candidate        e.g. a=candidate:8610612 1 tcp 2105458943 192.168.0.10 9 typ host tcptype passive
     * @param sdpMLineIndex    e.g. 0
     * @param sdpMid           e.g. "video"
     */
    @ObjectiveCName("sendCandidateWithSdp:sdpMLineIndex:sdpMid:")
    void onCandidate(@Nonnull String candidate, int sdpMLineIndex, @Nonnull String sdpMid);

    @ObjectiveCName("iceGatheringFinished")
    void onIceGatheringFinished();

    @ObjectiveCName("dataReceived:channel:")
    void onDataReceived(@Nonnull byte[] data, @Nonnull ChannelName channel);

    @ObjectiveCName("videoFrameReceived:")
    void onVideoFrame(@Nonnull Object frame);

    @ObjectiveCName("directChannelStateChanged:")
    void onStateChanged(@Nonnull WebRtcConnectionState state);
}
