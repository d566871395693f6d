// Stands in for WebRTC's SurfaceTextureHelper (org.webrtc; its native code only loads on a phone): the texture a capturer draws into.
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
