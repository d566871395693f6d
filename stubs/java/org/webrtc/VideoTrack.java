// Stands in for WebRTC's VideoTrack (org.webrtc; its native code only loads on a phone): a video track.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    public void addSink(VideoSink sink) {
    }
}
