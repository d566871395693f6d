// Stands in for WebRTC's RtpTransceiver (org.webrtc; its native code only loads on a phone): an RTP transceiver.
package org.webrtc;

import java.util.List;

public class RtpTransceiver {
    private RtpTransceiverDirection direction;

    RtpTransceiver(RtpTransceiverDirection direction) {
        this.direction = direction;
    }

    public RtpTransceiverDirection getDirection() {
        return direction;
    }

    public void setDirection(RtpTransceiverDirection direction) {
        this.direction = direction;
    }

    public enum RtpTransceiverDirection { SEND_RECV, SEND_ONLY, RECV_ONLY, INACTIVE }

    public static final class RtpTransceiverInit {
        final RtpTransceiverDirection direction;

        public RtpTransceiverInit(RtpTransceiverDirection direction, List<String> streamIds) {
            this.direction = direction;
        }
    }
}
