/*
 * Reports a camera switch's result to the optional callback. On failure it also passes the message
 * through the manager's events handler, which reports it to the listener as an error.
 */
package com.eldalix.android.babymonitor3g.camera

import com.eldalix.ttm.backend.core.callbacks.BoolCallback
import org.webrtc.CameraVideoCapturer

class CameraSwitchCallback(val manager: CameraManager, val callback: BoolCallback?) :
    CameraVideoCapturer.CameraSwitchHandler {

    override fun onCameraSwitchDone(isFront: Boolean) {
        callback?.onResult(true)
    }

    override fun onCameraSwitchError(message: String) {
        callback?.onResult(false)
        manager.cameraEventsObserver.onCameraError(message)
    }
}
