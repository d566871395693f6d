// Stands in for WebRTC's EglBase (org.webrtc; its native code only loads on a phone): the EGL context the video pipeline shares.
package org.webrtc;

public interface EglBase {
    int[] CONFIG_PLAIN = {};

    Context getEglBaseContext();

    interface Context {
    }
}
