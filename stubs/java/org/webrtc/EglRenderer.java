// Stands in for WebRTC's EglRenderer (org.webrtc; its native code only loads on a phone): a renderer of frames onto a surface; here it draws nothing.
package org.webrtc;

import android.graphics.SurfaceTexture;

public class EglRenderer implements VideoSink {
    public EglRenderer(String name) {
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, GlRectDrawer drawer) {
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
    }

    public void setLayoutAspectRatio(float layoutAspectRatio) {
    }

    public void setMirror(boolean mirror) {
    }

    public void release() {
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
