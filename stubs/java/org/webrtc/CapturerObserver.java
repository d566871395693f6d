// Stands in for WebRTC's CapturerObserver (org.webrtc; its native code only loads on a phone): what a capturer reports to.
package org.webrtc;

public interface CapturerObserver {
    void onCapturerStarted(boolean success);

    void onCapturerStopped();

    void onFrameCaptured(VideoFrame frame);
}
