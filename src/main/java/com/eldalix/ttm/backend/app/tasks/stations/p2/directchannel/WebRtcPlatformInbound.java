/*
 * Calls that the channel makes into the platform's WebRTC implementation: setup, signaling input,
 * sending data and video, and connection control. The annotations give the Objective-C selector
 * names.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.messages.ChannelName;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;

import javax.annotation.Nonnull;

public interface WebRtcPlatformInbound extends ManualRelease {

    @ObjectiveCName("initializeWebRTCWithConfiguration:outboundListener:")
    void initialize(@Nonnull WebRtcConfiguration configuration, @Nonnull WebRtcPlatformOutbound listener);

    @ObjectiveCName("handleICECandidateWithSdp:sdpMLineIndex:sdpMid:")
    void handleIceCandidate(@Nonnull String sdp, int sdpMLineIndex, @Nonnull String sdpMid);

    @ObjectiveCName("handleOfferWithSdp:")
    void handleOffer(@Nonnull String sdp);

    @ObjectiveCName("handleAnswerWithSdp:")
    void handleAnswer(@Nonnull String sdp);

    // Each byte array holds one serialized Envelope.
    @ObjectiveCName("sendData:channel:")
    void sendData(@Nonnull byte[] data, @Nonnull ChannelName target);

    @ObjectiveCName("sendVideoFrame:rotation:")
    void sendVideoFrame(@Nonnull Object frame, @Nonnull Object rotationInt);

    @ObjectiveCName("initiateConnection")
    void initiateConnection();

    @ObjectiveCName("listenForConnection")
    void listenForConnection();

    /**
     * Used instead of initiateConnection once the channel has connected before.
     */
    @ObjectiveCName("restartConnection")
    void restartConnection();

    /**
     * Called by the channel's disconnect before the channel sets DISCONNECTED itself.
     */
    void closeConnection();

    /**
     * Starts and stops sending the frames given to sendVideoFrame to the peer.
     */
    void enableVideoBroadcasting();

    void disableVideoBroadcasting();

    void disconnect();

    void reset();

    void release();
}
