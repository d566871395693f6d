// Stands in for WebRTC's FlashlightCameraCapturer (org.webrtc; its native code only loads on a phone): the maker's capturer with a torch. It starts, switches (a new session: started again) and stops at once and captures no frames; there is no torch to switch
package org.webrtc;

import android.content.Context;

public class FlashlightCameraCapturer implements CameraVideoCapturer {
    private final CameraEventsHandler eventsHandler;
    private CapturerObserver observer;

    public FlashlightCameraCapturer(String cameraName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        observer.onCapturerStopped();
        if (eventsHandler != null) eventsHandler.onCameraClosed();
    }

    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        observer.onCapturerStarted(true);
        switchEventsHandler.onCameraSwitchDone(false);
    }

    public void turnOnFlashlight() {
    }

    public void turnOffFlashlight() {
    }

    public void dispose() {
    }
}
