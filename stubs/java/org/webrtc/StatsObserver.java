// Stands in for WebRTC's StatsObserver (org.webrtc; its native code only loads on a phone): the observer of a stats request.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
