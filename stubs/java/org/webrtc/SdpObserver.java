// Stands in for WebRTC's SdpObserver (org.webrtc; its native code only loads on a phone): the observer of SDP calls; each answer may be left out.
package org.webrtc;

public interface SdpObserver {
    default void onCreateSuccess(SessionDescription sessionDescription) {
    }

    default void onSetSuccess() {
    }

    default void onCreateFailure(String error) {
    }

    default void onSetFailure(String error) {
    }
}
