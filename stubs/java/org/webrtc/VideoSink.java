// Stands in for WebRTC's VideoSink (org.webrtc; its native code only loads on a phone): a receiver of video frames.
package org.webrtc;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
