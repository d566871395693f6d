// Stands in for WebRTC's PeerConnection (org.webrtc; its native code only loads on a phone): a peer connection. No ICE runs here: it stays NEW until disposed, SDP calls answer with a failure, and its data channels never open.
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeerConnection {
    private static final String UNAVAILABLE = "WebRTC is not available on this host";
    private final List<DataChannel> channels = new ArrayList<>();
    private PeerConnectionState state = PeerConnectionState.NEW;

    PeerConnection() {
    }

    public PeerConnectionState connectionState() {
        return state;
    }

    public void createOffer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure(UNAVAILABLE);
    }

    public void createAnswer(SdpObserver observer, MediaConstraints constraints) {
        observer.onCreateFailure(UNAVAILABLE);
    }

    public void setLocalDescription(SdpObserver observer, SessionDescription sdp) {
        observer.onSetFailure(UNAVAILABLE);
    }

    public void setRemoteDescription(SdpObserver observer, SessionDescription sdp) {
        observer.onSetFailure(UNAVAILABLE);
    }

    /** Null: no remote description is ever set. */
    public SessionDescription getRemoteDescription() {
        return null;
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return false;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label);
        channels.add(channel);
        return channel;
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack track, RtpTransceiver.RtpTransceiverInit init) {
        return new RtpTransceiver(init.direction);
    }

    /** Reports no stats. */
    public boolean getStats(StatsObserver observer, MediaStreamTrack track) {
        observer.onComplete(new StatsReport[0]);
        return true;
    }

    public void dispose() {
        for (DataChannel channel : channels) channel.close();
        state = PeerConnectionState.CLOSED;
    }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    public static class IceServer {
        public final List<String> urls;
        public final String username;
        public final String password;

        IceServer(List<String> urls, String username, String password) {
            this.urls = urls;
            this.username = username;
            this.password = password;
        }

        public static Builder builder(List<String> urls) {
            return new Builder(urls);
        }

        public static class Builder {
            private final List<String> urls;
            private String username = "";
            private String password = "";

            Builder(List<String> urls) {
                this.urls = Collections.unmodifiableList(new ArrayList<>(urls));
            }

            public Builder setUsername(String username) {
                this.username = username;
                return this;
            }

            public Builder setPassword(String password) {
                this.password = password;
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer(urls, username, password);
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.PLAN_B;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }
}
