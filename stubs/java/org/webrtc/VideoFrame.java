// Stands in for WebRTC's VideoFrame (org.webrtc; its native code only loads on a phone): a video frame; nothing here produces one.
package org.webrtc;

public class VideoFrame {
    public int getRotation() {
        return 0;
    }
}
