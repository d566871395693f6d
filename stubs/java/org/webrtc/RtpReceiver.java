// Stands in for WebRTC's RtpReceiver (org.webrtc; its native code only loads on a phone): an RTP receiver.
package org.webrtc;

public class RtpReceiver {
}
