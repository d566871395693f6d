package com.eldalix.android.babymonitor3g.camera

import android.content.Context
import com.eldalix.android.babymonitor3g.manager.PermissionManager
import com.eldalix.ttm.backend.core.callbacks.BoolCallback
import org.webrtc.Camera1Enumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.CapturerObserver
import org.webrtc.EglBase
import org.webrtc.FlashlightCameraCapturer
import org.webrtc.SurfaceTextureHelper
import org.webrtc.VideoFrame

/**
 * Camera wrapper class. Helper class for controlling camera capture.
 *
 * @property listener interface for listening camera events and frames.
 * @property context Android context passed to the capturer.
 * @property eglContext EGL context needed for the video pipeline.
 */
class CameraManager(val listener: CameraListener, val context: Context,
                    val eglContext: EglBase.Context) {

    companion object {

        /**
         * @return true if camera is available on given device.
         */
        @JvmStatic
        fun isCameraAvailable(context: Context): Boolean {
            // Both camera permission and at least one camera reported by the legacy Camera API are
            // required.
            return PermissionManager.hasCameraPermission(context)
                    && android.hardware.Camera.getNumberOfCameras() > 0
        }
    }

    var enabled = false
    var capturer: FlashlightCameraCapturer? = null
    private var surfaceTextureHelper: SurfaceTextureHelper? = null
    var callback: BoolCallback? = null
    var width: Int = 1280
    var height: Int = 720
    var frameRate: Int = 30
    // 100 = front camera, 101 = back camera
    private var facing: Int = 101

    var state = CameraState.OFF

    /**
     * Listener for state updates and camera frames.
     */
    interface CameraListener {
        /**
         * Called when the camera session is started.
         */
        fun onStarted()
        /**
         * Called when new frame is available.
         * @param videoFrame frame by reference, do not use it outside of onFrame method.
         */
        fun onFrame(videoFrame: VideoFrame)
        /**
         * Called when the camera session is stopped.
         */
        fun onStopped()
        /**
         * Called when CameraEventsHandler's event occurs.
         * @param event event type: 0 opening, 1 disconnected, 2 freezed,
         * 3 first frame available, 4 closed.
         */
        fun onCameraEvent(event: Int)
        /**
         * Called when any camera error occurs.
         * @param error error exception
         */
        fun onError(error: Exception)
    }

    /**
     * Enum for representing camera current state.
     */
    enum class CameraState { OFF, STARTING, STARTED, STOPPING}

    /**
     * Changes camera facing when camera is not started.
     * @param newFacing either 100 (front) or 101 (back).
     */
    fun setFacing(newFacing: Int) {
        // Only STARTED blocks the change; OFF, STARTING and STOPPING accept it. Values other than
        // 100 or 101 are always rejected.
        if (this.state == CameraState.STARTED
                || newFacing != 100
                && newFacing != 101) {
            // Rejection is reported through the listener rather than thrown, and the facing stays
            // unchanged.
            listener.onError(
                    IllegalStateException(
                            "Cannot change facing. Invalid facing value or camera already started."))
        } else {
            this.facing = newFacing
        }
    }

    /**
     * Switches to the other facing; the callback answers when the capturer is done.
     */
    fun switchCamera(callback: BoolCallback?) {
        facing = if (facing == 100) 101 else 100
        capturer?.switchCamera(CameraSwitchCallback(this, callback))
    }

    /**
     * @return true if front facing camera is selected.
     */
    fun isFrontFacing(): Boolean {
        return this.facing == 100
    }

    /**
     * Camera enumerator creating flashlight capable capturers.
     */
    internal class CameraEnumerator : Camera1Enumerator() {
        companion object {
            /**
             * @return instance of CameraEnumerator
             */
            internal val instance = CameraEnumerator()
        }

        /**
         * Creates a FlashlightCameraCapturer instead of the default capturer.
         *
         * @param deviceName Device name
         * @param eventsHandler CameraVideoCapturer events handler
         *
         * @return Flashlight camera capturer.
         */
        override fun createCapturer(
                deviceName: String?, eventsHandler: CameraVideoCapturer.CameraEventsHandler?)
                : CameraVideoCapturer {
            return FlashlightCameraCapturer(
                    deviceName, eventsHandler, true)
        }
    }

    /**
     * Capturer observer updating the camera state and passing
     * captured frames to the listener.
     */
    private val videoObserver: CapturerObserver = object : CapturerObserver {
        // The stored start callback gets the result before the listener is notified.
        override fun onCapturerStarted(success: Boolean) {
            // Change internal state
            state = if (success) CameraState.STARTED else CameraState.OFF
            // Notify the start callback
            callback?.onResult(success)
            if (success) {
                listener.onStarted()
            } else {
                listener.onError(IllegalStateException("Could not start capturing."))
            }
        }

        // Returning to OFF is what lets start run again.
        override fun onCapturerStopped() {
            state = CameraState.OFF
            listener.onStopped()
        }

        // The frame is only valid for the duration of this call, per the listener contract.
        override fun onFrameCaptured(frame: VideoFrame) {
            listener.onFrame(frame)
        }
    }

    /**
     * Basic events handler for the WebRTC events and transferring
     * them to CameraManager's listener.
     */
    val cameraEventsObserver = object: CameraVideoCapturer.CameraEventsHandler {
        // Event codes match the CameraListener.onCameraEvent documentation: 0 opening, 1
        // disconnected, 2 freezed, 3 first frame, 4 closed.
        override fun onCameraClosed() {
            listener.onCameraEvent(4)
        }
        override fun onCameraDisconnected() {
            listener.onCameraEvent(1)
        }
        override fun onCameraError(message: String) {
            listener.onError(Exception(message))
        }
        override fun onCameraFreezed(message: String) {
            listener.onCameraEvent(2)
        }
        override fun onCameraOpening(message: String) {
            listener.onCameraEvent(0)
        }
        override fun onFirstFrameAvailable() {
            listener.onCameraEvent(3)
        }
    }

    /**
     * Initializes camera capturer, surface texture helper and
     * starts capturing using current capture properties.
     *
     * @param callback boolean determining the fact if camera has been started successfully.
     */
    fun start(callback: BoolCallback?) {
        // Start is accepted only from OFF; any other state answers the callback with false.
        if (state == CameraState.OFF) {
            capturer?.dispose()
            surfaceTextureHelper?.dispose()
            // With several devices the selected facing decides. If no device matches, the capturer
            // is null and the error branch runs. With one device it is used whatever the facing.
            // An empty device list leaves the capturer null and the error branch runs.
            capturer =
                    if (CameraEnumerator.instance.deviceNames.size > 1) {
                        // Pick the camera matching the selected facing; the last match wins.
                        var selected: FlashlightCameraCapturer? = null
                        // Every matching device creates a capturer, but only the last one is kept
                        // and initialized.
                        CameraEnumerator.instance.deviceNames.forEach {it ->
                            when (facing) {
                                100 -> {
                                    if (CameraEnumerator.instance.isFrontFacing(it)) {
                                        selected = CameraEnumerator.instance
                                                .createCapturer(it, cameraEventsObserver)
                                                .let {result ->
                                                    return@let result as FlashlightCameraCapturer
                                                }
                                    } else return@forEach
                                }
                                101 -> {
                                    if (CameraEnumerator.instance.isBackFacing(it)) {
                                        selected = CameraEnumerator.instance
                                                .createCapturer(it, cameraEventsObserver)
                                                .let {result ->
                                                    return@let result as FlashlightCameraCapturer
                                                }
                                    } else return@forEach
                                }
                            }
                        }
                        selected
                    } else {
                        CameraEnumerator.instance.deviceNames.firstOrNull()?.let {
                            CameraEnumerator.instance
                                    .createCapturer(it, cameraEventsObserver)
                                    .let {result ->
                                        return@let result as FlashlightCameraCapturer
                                    }
                        }
                    }
            // The callback is kept so onCapturerStarted can report the outcome asynchronously.
            this.callback = callback
            capturer?.let {
                // Create surface texture helper for capturer and
                // initialize it by capturer, context and VideoObserver.
                val surfaceTextureHelper =
                        SurfaceTextureHelper.create("CM.STH.1", eglContext)
                this.surfaceTextureHelper = surfaceTextureHelper
                it.initialize(surfaceTextureHelper, context, videoObserver)
                // Start capturing
                state = CameraState.STARTING
                it.startCapture(width, height, frameRate)
            } ?: run {
                listener.onError(
                        IllegalStateException("Could not instantiate camera capturer."))
                callback?.onResult(false)
            }
        } else {
            "Cannot start, startCamera called in bad state: $state"
            callback?.onResult(false)
        }
    }

    /**
     * Stops the camera capture.
     */
    fun stop() {
        // Stop acts only from STARTED; calls during STARTING are ignored. OFF is reached later in
        // onCapturerStopped.
        if (this.state == CameraState.STARTED) {
            state = CameraState.STOPPING
            capturer?.stopCapture()
        } else {
            "Cannot stop, stopCamera called in bad state: $state"
        }
    }
}
