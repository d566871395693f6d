/*
 * Keeps the baby station's camera and screen state and drives the GUI through weakly held
 * GuiListeners. Two IdleTimers run here: idleWakeTimer, whose idle action sets idleNotified and
 * calls onIdle on the GUI, and sleepTimer, which asks the GUI to put the camera to sleep. App
 * focus changes restart the idle timer, wake a sleeping camera or release the idle state.
 * cameraState moves between RUNNING, SLEEPING and NOT_AVAILABLE only through GUI completion
 * callbacks. The constructor registers a focus listener with AppFocus, and only release() removes
 * it.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * GUI cooperation controlling screen and camera activity.
 *
 * Events which start UI activity:
 * - Parent wants to start live video
 * - Parent wants to change camera
 */
public class CameraAndDisplay implements ManualRelease {
    public static Logger logger = TMLog.getLogger(CameraAndDisplay.class, Level.INFO);

    /**
     * isConnected gates the idle timer; isBusy blocks the sleep timer and answers video starts
     * without asking the GUI.
     */
    public interface BabyStationStateProvider {

        boolean isConnected();

        boolean isBusy();

    }

    public interface GuiListener {

        /**
         * GUI should change camera
         */
        @ObjectiveCName("guiChangeCameraWithCallback:")
        void changeCamera(@Nonnull BabyStationGuiChangeCameraCallback callback);

        /**
         * GUI should start camera video
         */
        void startVideo(@Nonnull BabyStationGuiStartVideoCallback callback);

        /**
         * Wakes the camera up.
         * @param callback if awake, set to RUNNING
         *                 if waking up failed, set to NOT_AVAILABLE
         */
        @ObjectiveCName("guiWakeCameraWithCallback:")
        void wakeCamera(@Nullable BoolCallback callback);

        /**
         * Puts the camera to sleep
         */
        @ObjectiveCName("guiSleepCameraWithCallback:")
        void sleepCamera(@Nullable SimpleCallback callback);

        /**
         * GUI should stop video
         */
        void stopVideo();

        /**
         * Flashlight off
         */
        void onFlashlightOff();

        /**
         * Video was started
         */
        void onVideoStarted();

        /**
         * Video is stopped
         */
        void onVideoStopped();

        /**
         * Idle timer has been exceeded
         */
        void onIdle();

        /**
         * Flashlight on
         */
        @ObjectiveCName("guiSetFlashlightOn:")
        void setFlashlightOn(float intensity);
    }

    /**
     * The state starts as RUNNING. SLEEPING is set only when the GUI finishes sleepCamera, and a
     * wake result sets RUNNING or NOT_AVAILABLE.
     */
    public enum CameraState {
        RUNNING,
        SLEEPING,
        NOT_AVAILABLE
    }

    public BabyStationStateProvider stateProvider;
    public AppFocus.FocusStateListener focusListener;
    public IdleTimer idleWakeTimer;
    public IdleTimer sleepTimer;
    public MainThreadListener<CameraInterruptionListener> interruptionListeners = new MainThreadListener<>();
    public WeakMainThreadListener<GuiListener> guiListeners = new WeakMainThreadListener<>();

    public CameraState cameraState = CameraState.RUNNING;

    /**
     * Set from every GUI start-video or change-camera completion; it is reported to the parent as
     * part of getVideoFlashlightState().
     */
    public boolean videoActive = false;
    public boolean flashlightOn = false;
    public boolean flashlightSupported = false;
    /**
     * This is the default intensity; a parent message with intensity -1 keeps the stored value.
     */
    public float flashlightIntensity = 0.1f;

    /**
     * Set by suspendIdleTimer() and cleared by releaseIdleState() and resetIdle(). While it is
     * true, updateIdleTimer() stops the idle timer and restartIdleTimer() does nothing.
     */
    public boolean receivingVideo = false;
    /**
     * Once idle has been signalled, updateIdleTimer() does not restart the timer until resetIdle()
     * clears this.
     */
    public boolean idleNotified = false;
    public boolean idleTimeoutEnabled = true;


    public CameraAndDisplay(BabyStationStateProvider stateProvider, BabyStationCommunicationProvider communicationProvider) {
        this.stateProvider = stateProvider;

        focusListener = state -> {

            switch (state) {

                case RESIGN_ACTIVE:
                    // Resigning and becoming active both restart the idle timer with 30000,
                    // subject to the checks in restartIdleTimer().
                    restartIdleTimer(30000);
                    break;
                case BECOME_ACTIVE:
                    restartIdleTimer(30000);
                    // A sleeping camera is woken with no callback; wakeCamera() still updates
                    // cameraState and the sleep timer.
                    if (CameraAndDisplay.this.cameraState == CameraState.SLEEPING) {
                        wakeCamera(null);
                    }
                    break;

                case BACKGROUND:
                case TERMINATION:
                    Preconditions.checkNotNull(guiListeners);
                    // Going to the background or terminating drops the receiving-video mark and
                    // stops the idle timer.
                    releaseIdleState();
                    break;
            }

        };
        AppFocus.getInstance().focusListeners.addListener(focusListener);

        idleWakeTimer = new IdleTimer(
                () -> {
                    suspendIdleTimer();
                },
                10000L,
                () -> {
                    // idleNotified is set inside the per-listener action, so it stays false when
                    // no GUI listener is registered.
                    guiListeners.notifyNow(guiListener -> {
                        idleNotified = true;
                        guiListener.onIdle();
                    }, false);
                });

        sleepTimer = new IdleTimer(() -> {
            // put the camera to sleep
            guiListeners.notifyNow(listener -> {
                // cameraState becomes SLEEPING only when the GUI reports that sleep has finished.
                listener.sleepCamera(() -> cameraState = CameraState.SLEEPING);
            }, false);
        }, null, null);
    }

    @Override
    public void release() {
        AppFocus.getInstance().focusListeners.removeListener(focusListener);
    }

    public Messages.VideoFlashlightState getVideoFlashlightState() {
        return new Messages.VideoFlashlightState(videoActive, flashlightOn, flashlightSupported, flashlightIntensity);
    }

    /**
     * Clears both idle marks and re-arms the idle timer; the sleep timer is restarted only while
     * the camera is RUNNING.
     */
    public void resetIdle() {
        receivingVideo = false;
        idleNotified = false;

        updateIdleTimer();

        if (cameraState == CameraState.RUNNING) {
            updateSleepTimer();
        }
    }

    public void updateIdleTimer() {
        // The timer is stopped when video is being received, idle timeout is disabled, the station
        // is not connected or the flashlight is on. Otherwise it starts with 30000 unless idle has
        // already been signalled.
        if (receivingVideo || !idleTimeoutEnabled || !stateProvider.isConnected() || flashlightOn) {
            idleWakeTimer.stop();
            return;
        }

        if (!idleNotified) {
            idleWakeTimer.start(30000, 3000);
        }
    }

    public void updateSleepTimer() {
        // Nothing happens when the station is busy or the camera is NOT_AVAILABLE; a SLEEPING
        // camera gets the timer re-armed.
        if (stateProvider.isBusy() || cameraState == CameraState.NOT_AVAILABLE) {
            return;
        }

        sleepTimer.start(30000, 0);
    }


    /**
     * camera is the wake result. When the camera is not awake, or the station is busy, the
     * callback gets false. Otherwise the sleep timer stops and each GUI listener is asked to start
     * video. The callback then gets true, and whether video really started is carried in
     * videoActive.
     */
    public void requestVideo(final CameraAndDisplay cameraAndDisplay, final BabyStationStartVideoCallback callback, boolean camera) {

        if (!camera || stateProvider.isBusy()) {
            callback.onCompleted(false, getVideoFlashlightState());
        } else {
            sleepTimer.stop();

            guiListeners.notifyNow(listener -> listener.startVideo(new BabyStationGuiStartVideoCallback() {
                @Override
                public void onStartVideoCompletion(boolean started, boolean hasFlashlight) {
                    cameraAndDisplay.videoActive = started;
                    cameraAndDisplay.flashlightSupported = hasFlashlight;
                    if (!started) {
                        cameraAndDisplay.turnOffFlashlight();
                    }
                    callback.onCompleted(true, CameraAndDisplay.this.getVideoFlashlightState());
                }
            }), false);
        }
    }

    /**
     * Runs for the single listener passed in, and reports true on completion just as requestVideo
     * does; when video did not start the flashlight is turned off.
     */
    public void startVideoWithCallback(final CameraAndDisplay cameraAndDisplay, final BabyStationStartVideoCallback callback, GuiListener listener) {
        listener.startVideo(new BabyStationGuiStartVideoCallback() {
            @Override
            public void onStartVideoCompletion(boolean started, boolean hasFlashlight) {
                cameraAndDisplay.videoActive = started;
                cameraAndDisplay.flashlightSupported = hasFlashlight;
                if (!started) {
                    cameraAndDisplay.turnOffFlashlight();
                }
                callback.onCompleted(true, getVideoFlashlightState());
            }
        });
    }

    public void suspendIdleTimer() {
        // Marks video as being received and clears idleNotified, so the idle timer stays off until
        // releaseIdleState() or resetIdle() runs.
        Preconditions.checkNotNull(guiListeners);
        idleWakeTimer.stop();
        receivingVideo = true;
        idleNotified = false;
        guiListeners.notifyNow(GuiListener::onVideoStarted, false);
    }

    /**
     * Unlike resetIdle(), this only stops the idle timer and does not re-arm it.
     */
    public void releaseIdleState() {
        receivingVideo = false;

        idleWakeTimer.stop();
        guiListeners.notifyNow(GuiListener::onVideoStopped, false);
    }

    /**
     * Fields update as in startVideoWithCallback, and the new flashlight state goes to the
     * callback.
     */
    public void changeCameraWithCallback(final CameraAndDisplay cameraAndDisplay, final BabyStationChangeCameraCallback callback, GuiListener listener) {
        listener.changeCamera(new BabyStationGuiChangeCameraCallback() {
            @Override
            public void onCompletion(boolean started, boolean hasFlashlight) {
                cameraAndDisplay.videoActive = started;
                cameraAndDisplay.flashlightSupported = hasFlashlight;
                if (!started) {
                    cameraAndDisplay.turnOffFlashlight();
                }
                callback.onCameraChanged(getVideoFlashlightState());
            }
        });
    }

    public void restartIdleTimer(long timeout) {
        // Unlike updateIdleTimer(), this ignores flashlightOn and idleNotified.
        if (!idleTimeoutEnabled || !stateProvider.isConnected() || receivingVideo) {
            return;
        }
        idleWakeTimer.start(timeout, 3000);
    }

    public void applyFlashlightState(GuiListener listener) {
        listener.setFlashlightOn(flashlightIntensity);
    }

    public final void turnOffFlashlight() {
        flashlightOn = false;

        // The idle timer is re-evaluated only while video is not being received; the GUI is told
        // onFlashlightOff in either case.
        if (!receivingVideo) {
            updateIdleTimer();
        }
        guiListeners.notifyNow(GuiListener::onFlashlightOff, false);
    }

    public void wakeCamera(@Nullable BoolCallback callback) {
        Preconditions.checkNotNull(guiListeners);
        guiListeners.notifyNow(listener -> {
            // Each GUI listener's wake result sets cameraState before the sleep timer is re-armed,
            // and only then is the optional callback invoked.
            listener.wakeCamera(awake -> {

                if (awake) {
                    CameraAndDisplay.this.cameraState = CameraState.RUNNING;
                } else {
                    CameraAndDisplay.this.cameraState = CameraState.NOT_AVAILABLE;
                }

                updateSleepTimer();
                if (callback != null) {
                    callback.onResult(awake);
                }
            });
        }, false);
    }

    /** Written from its caller (the baby station screen stops and resumes): tells the interruption listener. */
    public void handleCameraInterruptionStarted() {
        interruptionListeners.notifyListeners(CameraInterruptionListener::onInterruptionBegin, false);
    }

    /**
     * Both interruption events go to every registered CameraInterruptionListener.
     */
    public void handleCameraInterruptionEnded() {
        interruptionListeners.notifyListeners(CameraInterruptionListener::onInterruptionEnd, false);
    }

    public interface CameraInterruptionListener {
        void onInterruptionBegin();
        void onInterruptionEnd();
    }

}
