/*
 * Runs the baby-side monitoring screen: a local camera preview, a parent's returned video,
 * connection and monitoring-time status, and replies to camera, video and flashlight requests
 * arriving through CameraAndDisplay.GuiListener. onCreate builds the CameraManager and the dim
 * overlay. onViewCreated wires the clicks and both renderers. onStart registers the station
 * listener and schedules a camera wake 400 ms later, and onResume attaches this fragment as GUI
 * listener. onPause, onStop and onDestroyView detach these again. Flashlight requests go through
 * the view model's flashlightState LiveData, whose observer uses a screen-based dialog for a front
 * camera and the torch otherwise.
 */
package com.eldalix.android.babymonitor3g.ui.baby_station

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.extensions.imageResource
import com.eldalix.android.babymonitor3g.extensions.showDialogFragment
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.camera.CameraManager
import com.eldalix.android.babymonitor3g.core.DefaultValues
import com.eldalix.android.babymonitor3g.helpers.FlashlightState
import com.eldalix.android.babymonitor3g.manager.PermissionManager
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.view.BoundsConstraintLayout
import com.eldalix.android.babymonitor3g.view.SeeMeVideoView
import com.eldalix.android.babymonitor3g.view.VolumeWarningPopup
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.tasks.avatars.AvatarsManager
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession
import com.eldalix.ttm.backend.app.tasks.stations.AbstractStation
import com.eldalix.ttm.backend.app.tasks.stations.RemoteVideoListener
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationGuiChangeCameraCallback
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationGuiStartVideoCallback
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationListener
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationState
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyToParentSession
import com.eldalix.ttm.backend.app.tasks.stations.babystation.CameraAndDisplay
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.BabyStationSettingsListener
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel
import com.eldalix.ttm.backend.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.database.model.DbAvatar
import de.hdodenhof.circleimageview.CircleImageView
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.GlRectDrawer
import org.webrtc.VideoFrame

class BabyStationFragment : BaseFragment(R.layout.fragment_baby_station), View.OnClickListener,
    BabyStationSettingsListener, CameraAndDisplay.GuiListener {

    /**
     * Renders the local camera preview onto the videoPreview TextureView. It is initialised when
     * that surface becomes available and released when the surface is destroyed; onFrame feeds it
     * every captured frame in between.
     */
    private val videoRenderer = EglRenderer("BSVideoRenderer")
    private val settingsManager = MyApp.settingsManager
    private lateinit var dimScreenFragment: DimScreenFragment
    private val viewModel: BabyStationViewModel by activityViewModels()
    /**
     * Set only by the paths that stop monitoring and finish the activity. onStop reads it to skip
     * interruption handling and listener release, because the screen is going away for good.
     */
    private var stopRequested = false
    /**
     * Created on the thread that constructs the fragment. It carries the delayed camera wake
     * posted in onStart, and onStop clears every pending message so a wake never fires after the
     * fragment has stopped.
     */
    private var handler: Handler = Handler()
    private var cameraManager: CameraManager? = null
    /**
     * Parent session whose remote video currently feeds seeMeVideo, or null when none does. It is
     * kept so the same listener can be removed from it on close, on stop-video and in
     * onDestroyView.
     */
    private var connectedSession: BabyToParentSession? = null
    /**
     * Most recently shown popup, kept only so onStop can dismiss it.
     */
    private var menuPopup: MyDroppyMenuPopup? = null

    /**
     * Forwards each remote frame, cast to VideoFrame, to the see-me view. requireView throws if
     * the view is gone, which is why every path that drops the view or the session also removes
     * this listener.
     */
    private val remoteVideoListener = object : RemoteVideoListener {
        override fun onVideoFrame(frame: Any) {
            requireView().findViewById<SeeMeVideoView>(R.id.seeMeVideo).onFrame(frame as VideoFrame)
        }
    }

    /**
     * Always consumes the back press. While at least one parent is connected it only asks for
     * confirmation, and the confirm action calls stopMonitoring. With no parent connected it stops
     * the service and finishes at once, setting stopRequested first so onStop skips its
     * interruption handling.
     */
    override fun onBackPressed(): Boolean {
        return if (viewModel.babyStation.state == BabyStationState.AT_LEAST_ONE_STATION_CONNECTED) {
            // Resetting idle here keeps the dim overlay from starting while the confirmation
            // dialog is open.
            viewModel.babyStation.cameraAndDisplay.resetIdle()
            CommonDialog.showMessageDialog(
                activity!!,
                getString(R.string.bs_really_stop_dialog_message),
                { stopMonitoring() },
                getString(R.string.bs_really_stop_dialog_title),
                getString(R.string.button_stop)
            )
            true
        } else {
            stopRequested = true
            MonitorService.stopMonitoring()
            activity?.finish()
            true
        }
    }

    /**
     * Turns the current flashlight off. For a front camera it dismisses the screen-flash dialog if
     * one is showing. For a rear camera it turns the torch off, but only when the manager's
     * enabled flag, which showFlashlightDialog sets on turning the torch on, is true, and then
     * clears that flag.
     */
    fun updateFlashlight() {
        if (cameraManager?.isFrontFacing() == true) {
            (childFragmentManager.findFragmentByTag("DisplayFlashlightDialogFragment") as? DisplayFlashlightDialogFragment)?.dismiss()
        } else if (cameraManager?.enabled == true) {
            cameraManager?.let {
                it.capturer?.turnOffFlashlight()
                it.enabled = false
            }
        }
    }

    /**
     * Shows the camera-unavailable state and hides the preview and loading spinner. On a tablet in
     * portrait the illustration stays hidden. Without camera permission it also shows a button
     * whose action depends on whether the system wants a rationale shown.
     */
    fun showCameraUnavailable() {
        val txtCameraOff = requireView().findViewById<TextView>(R.id.txtCameraOff)
        txtCameraOff.visibility = View.VISIBLE
        requireView().findViewById<TextureView>(R.id.videoPreview).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.progressLoadingCamera).visibility = View.GONE

        if (AndroidUtils.isTablet(resources) && !AndroidUtils.isLandscape()) {
            requireView().findViewById<ImageView>(R.id.imgCameraOff).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.imgCameraOff).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.imgCameraOff)
                .setImageResource(R.drawable.bs_monitor_preview_camera_not_available)
        }

        txtCameraOff.setText(R.string.camera_not_available)

        if (!PermissionManager.hasCameraPermission(requireActivity())) {
            val btnAllowPermission = requireView().findViewById<Button>(R.id.btnAllowPermission)
            // On grant the camera is started with no callback, and camera listener onStarted then
            // switches the UI to ready. On refusal this method runs again to refresh the button.
            btnAllowPermission.setOnClickListener {
                PermissionManager.askForCameraPermission(this,
                    { cameraManager?.start(null) },
                    { showCameraUnavailable() }, false)
            }
            btnAllowPermission.visibility = View.VISIBLE
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                txtCameraOff.setText(R.string.bs_allow_camera_title)
                btnAllowPermission.setText(R.string.button_allow)
            } else {
                // When no rationale is wanted, the click listener set above is replaced so the
                // button opens this app's details page in system settings instead of asking again.
                txtCameraOff.setText(R.string.camera_disabled)
                btnAllowPermission.setText(R.string.settings)
                btnAllowPermission.setOnClickListener {
                    val uri: Uri = Uri.fromParts("package", activity!!.packageName, null)
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                }
            }
        }
    }

    /**
     * Hides every camera state view and shows only the loading spinner. wakeCamera calls it before
     * starting the camera, and showCameraReady later hides the spinner again.
     */
    fun showCameraLoading() {
        requireView().findViewById<TextureView>(R.id.videoPreview).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.txtCameraOff).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.imgCameraOff).visibility = View.GONE
        requireView().findViewById<FloatingActionButton>(R.id.btnSwitchCamera).hide()
        requireView().findViewById<ProgressBar>(R.id.progressLoadingCamera).visibility = View.VISIBLE
    }

    /**
     * A front camera always counts as having a flashlight, since it uses a bright screen dialog. A
     * rear camera needs camera permission and the FEATURE_CAMERA_FLASH system feature. The elvis
     * operator binds tighter than ||, so a null cameraManager simply falls through to the hardware
     * check.
     */
    fun checkFlashlightAvailable(): Boolean {
        return (cameraManager?.isFrontFacing() ?: false || (PermissionManager.hasCameraPermission(requireActivity()) && requireActivity().packageManager.hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH
            )))
    }

    /**
     * Passed where the stop result is not needed. The UI switches to waiting mode right away
     * instead of waiting for onDone.
     */
    private object NoOpSimpleCallback : SimpleCallback {
        override fun onDone() {
        }
    }

    fun stopMonitoring() {
        viewModel.babyStation.stopMonitoring(NoOpSimpleCallback)
        showWaitingControls()
    }

    /**
     * Switches the bottom bar and header buttons to the waiting layout: the back and waiting-menu
     * buttons are shown, and stop and monitoring-menu are hidden. showMonitoringControls does the
     * inverse.
     */
    fun showWaitingControls() {
        requireView().findViewById<BSBottomBarView>(R.id.bottomBar).switchToWaitingMode()
        requireView().findViewById<AppCompatImageButton>(R.id.btnMenuWaiting).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageButton>(R.id.btnBack).visibility = View.VISIBLE
        requireView().findViewById<AppCompatImageButton>(R.id.btnMenuMonitoring).visibility = View.GONE
        requireView().findViewById<AppCompatImageButton>(R.id.btnStop).visibility = View.GONE
    }

    /**
     * With more than one session the bar shows a count. With exactly one it shows that parent
     * device's name. With zero it leaves the previous text unchanged.
     */
    fun refreshConnectedDevices() {
        val sessions = viewModel.babyStation.sessions
        if (sessions.size > 1) {
            requireView().findViewById<BSBottomBarView>(R.id.bottomBar)
                .setDevices(getString(R.string.bs_connected_to_many, sessions.size))
        } else if (sessions.size == 1) {
            requireView().findViewById<BSBottomBarView>(R.id.bottomBar)
                .setDevices(getString(R.string.bs_connected_to_parent, sessions.first().xmppDevice.name))
        }
    }

    /**
     * Reuses the dim fragment created in onCreate and shows it only if it is not already visible,
     * so a second show on the same instance is avoided. It then dims fully.
     */
    override fun onVideoStarted() {
        if (!dimScreenFragment.isVisible) {
            dimScreenFragment.show(childFragmentManager, DIM_FRAGMENT_TAG)
        }
        dimScreenFragment.dimState = DimScreenFragment.DimState.DIMMED
        dimScreenFragment.updateDimState()
    }

    override fun onVideoStopped() {
        // isAdded rather than isVisible is checked, so a fragment that is attached but not yet
        // visible is dismissed too.
        if (dimScreenFragment.isAdded) {
            dimScreenFragment.dismiss()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observed with the view lifecycle, so flashlight changes made by setFlashlightOn or
        // onFlashlightOff are applied only while the view exists. An active state shows the
        // flashlight at its intensity; an inactive one turns it off.
        viewModel.flashlightState.observe(viewLifecycleOwner,
            Observer {
                if (it.isActive) showFlashlightDialog(it.intensity) else resetFlashlight()
            })
    }

    private fun resetFlashlight() {
        updateFlashlight()
    }

    override fun onClick(v: View) {
        // Any click counts as user activity and restarts the idle countdown that leads to dimming.
        viewModel.babyStation.cameraAndDisplay.resetIdle()
        when (v.id) {
            R.id.btnStop -> stopMonitoring()
            R.id.btnMenuWaiting -> showPopupMenu(requireView().findViewById<AppCompatImageButton>(R.id.btnMenuWaiting))
            R.id.btnMenuMonitoring -> showPopupMenu(requireView().findViewById<AppCompatImageButton>(R.id.btnMenuMonitoring))
            R.id.btnSwitchCamera -> switchCamera(null)
            R.id.mainLayout -> {
                val cameraAndDisplay = viewModel.babyStation.cameraAndDisplay
                // Tapping the background wakes the camera only when it is sleeping. In other
                // states the tap just resets idle.
                if (cameraAndDisplay.cameraState == CameraAndDisplay.CameraState.SLEEPING) {
                    cameraAndDisplay.wakeCamera(null)
                }
            }
            R.id.avatarSpinnerLayout -> {
                val avatars = avatarsManager.avatars
                // Each menu item id is the avatar id cast to Int. The listener maps the chosen id
                // back to an avatar, stores it in the station settings and redraws it. An id with
                // no match is ignored.
                val popup = MyDroppyMenuPopup.MyBuilder(activity!!, requireView().findViewById<CircleImageView>(R.id.avatarImg)).apply {
                    basicItemListener = { itemId, _ ->
                        val avatar = avatars.find { item -> item.id.toInt() == itemId }
                        if (avatar != null) {
                            val settings = viewModel.babyStation.settings
                            settings.avatar = avatar
                            showAvatar(avatar)
                        }
                    }
                    xOffset = AndroidUtils.dpToPx(-16f)
                    yOffset = AndroidUtils.dpToPx(-4f)
                    avatars.forEach {
                        addItemWithImage(it.id.toInt(), it.name, it.imageResource())
                    }
                }.build()
                popup.setDisplayMode(PSDisplayMode.VIDEO)
                popup.show()
                menuPopup = popup
            }
            R.id.btnBack -> {
                // Same exit as onBackPressed with no connected parent. stopRequested must be set
                // before finish so onStop skips interruption handling.
                this.stopRequested = true
                MonitorService.stopMonitoring()
                activity?.finish()
            }
        }
    }

    companion object {
        /**
         * Tag used both to show the dim fragment and to find an existing instance after the
         * fragment is recreated.
         */
        private const val DIM_FRAGMENT_TAG = "fragment_dim"
    }

    private val avatarsManager = AvatarsManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Camera callbacks may arrive off the UI thread. onStarted hops to the UI thread, and
        // onFrame only touches the renderer and the processor.
        val cameraListener = object : CameraManager.CameraListener {

            override fun onStarted() {
                // Views may only be touched on the UI thread.
                activity?.runOnUiThread {
                    // A camera that finishes starting while the fragment is paused does not change
                    // the views. onResume does not redraw the camera state, so the next wake or
                    // start result does.
                    if (isResumed) {
                        showCameraReady()
                    }
                }
            }

            override fun onStopped() {
            }
            override fun onFrame(videoFrame: VideoFrame) {
                // Throw away the frame if the preview frame is already destroyed.
                if (view?.findViewById<TextureView>(R.id.videoPreview) == null) {
                    return
                }

                // Every frame goes to the preview. It is also passed to the station's video
                // processor with its rotation, but only while flashlightEnabled is true;
                // startVideo sets that flag and stopVideo clears it.
                videoRenderer.onFrame(videoFrame)
                if (viewModel.flashlightEnabled.value == true) {
                    viewModel.babyStation.videoProcessor.processVideoFrame(videoFrame, videoFrame.rotation)
                }
            }

            override fun onCameraEvent(event: Int) {}

            override fun onError(ex: Exception) {
                ex.message
                ex.printStackTrace()
            }
        }
        // Shares the application's EGL context with videoRenderer and seeMeVideo, so camera frames
        // can be drawn by those renderers.
        val newCameraManager = CameraManager(cameraListener, MyApp.getAppContext(), MyApp.eglBase.eglBaseContext)
        this.cameraManager = newCameraManager

        // A saved facing of 100 means front and 101 means anything else, matching what
        // switchCamera writes. With no saved value it defaults to 101.
        val cameraFacing = settingsManager.preferences
            .getInt("last_camera_facing", 101)
        newCameraManager.setFacing(cameraFacing)

        // After recreation the child fragment manager may still hold the old dim fragment. Reusing
        // it by tag avoids showing a second overlay.
        dimScreenFragment = (childFragmentManager.findFragmentByTag(DIM_FRAGMENT_TAG) as? DimScreenFragment)
            ?: DimScreenFragment()
        dimScreenFragment.cameraAndDisplay = viewModel.babyStation.cameraAndDisplay
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Keeps the display on while this view is attached so monitoring continues.
        view.keepScreenOn = true

        // Posted so the window changes run after the current message, once the view is attached.
        // It makes the status and navigation bars translucent, resets systemUiVisibility to 0 and
        // asks for insets to be reapplied.
        Handler().post {
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            activity?.window?.decorView?.systemUiVisibility = 0
            activity?.window?.decorView?.requestApplyInsets()
        }

        requireView().findViewById<AppCompatImageButton>(R.id.btnStop).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.btnBack).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.btnMenuWaiting).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.btnMenuWaiting).setOnClickListener(this)
        requireView().findViewById<AppCompatImageButton>(R.id.btnMenuMonitoring).setOnClickListener(this)
        requireView().findViewById<FloatingActionButton>(R.id.btnSwitchCamera).setOnClickListener(this)
        requireView().findViewById<BoundsConstraintLayout>(R.id.mainLayout).setOnClickListener(this)

        requireView().findViewById<TextureView>(R.id.videoPreview).apply {
            surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(
                    surface: SurfaceTexture?,
                    width: Int,
                    height: Int
                ) {
                    // Initialises with the shared EGL context that the camera also uses, then
                    // creates the surface and sets the aspect ratio. Example: a 1080 × 1920 surface
                    // gives 0.5625.
                    videoRenderer.init(
                        MyApp.eglBase.eglBaseContext, EglBase.CONFIG_PLAIN,
                        GlRectDrawer()
                    )
                    // createEglSurface needs init to have run first, which is why the two calls
                    // stay in this order inside the same callback.
                    videoRenderer.createEglSurface(surface)
                    videoRenderer.setLayoutAspectRatio(width.toFloat() / height)
                }

                override fun onSurfaceTextureSizeChanged(
                    surface: SurfaceTexture?,
                    width: Int,
                    height: Int
                ) {
                }

                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
                    // Releases the renderer together with the surface. Returning true lets the
                    // TextureView release the SurfaceTexture itself.
                    videoRenderer.release()
                    return true
                }

                override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {}
            }
        }

        // Sets up the see-me view for a parent's incoming video. Its close button runs
        // closeAction.
        requireView().findViewById<SeeMeVideoView>(R.id.seeMeVideo).apply {
            initRenderer(MyApp.eglBase.eglBaseContext)

            // Closing puts the local preview back in place. It then tells every ONLINE parent
            // session to stop broadcasting video, restarts idle tracking and detaches the remote
            // listener so no further frames reach the hidden view.
            val closeAction = {
                requireView().findViewById<SeeMeVideoView>(R.id.seeMeVideo).visibility = View.INVISIBLE
                requireView().findViewById<TextureView>(R.id.videoPreview).visibility = View.VISIBLE

                viewModel.babyStation.forEachSessionInState(
                    AbstractConnectedSession.ConnectionState.ONLINE, object : AbstractStation.EachConnectedCallback<BabyToParentSession> {
                        override fun accept(session: BabyToParentSession) {
                            session.sendStopVideoBroadcastingMessage()
                        }
                    })
                viewModel.babyStation.cameraAndDisplay.updateIdleTimer()
                connectedSession?.removeRemoteVideoListener(remoteVideoListener)
                connectedSession = null
            }
            onClickClose(closeAction)
        }

        // Warns when the voice-call stream is below half its maximum, using integer division.
        // Example: with a maximum of 7 the threshold is 3, so volumes 0 to 2 show the popup.
        val audioManager = MyApp.getAppContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        if (audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) < audioManager.getStreamMaxVolume(
                AudioManager.STREAM_VOICE_CALL
            ) / 2
        ) {
            requireView().findViewById<VolumeWarningPopup>(R.id.volumeWarning).show()
        }
    }

    override fun onDestroyView() {
        // Detached before the view is destroyed, because remoteVideoListener calls requireView for
        // every frame.
        connectedSession?.removeRemoteVideoListener(remoteVideoListener)
        connectedSession = null
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Stops CameraAndDisplay from calling back into this fragment while it is paused. onResume
        // sets the listener again.
        viewModel.babyStation.cameraAndDisplay.guiListeners.release()
    }

    override fun onResume() {
        super.onResume()
        // Registered on every resume. It is paired with the interruption-started call that onStop
        // makes when monitoring has not been stopped.
        viewModel.babyStation.cameraAndDisplay.guiListeners.setListener(this)
        viewModel.babyStation.cameraAndDisplay.handleCameraInterruptionEnded()

        showAvatar(viewModel.babyStation.settings.avatar)

        // Picks the control layout from the current station state without animation, since the
        // screen is only being redrawn.
        if (viewModel.babyStation.state == BabyStationState.NO_STATION_CONNECTED) {
            showWaitingControls()
        } else {
            showMonitoringControls(false)
            refreshConnectedDevices()
        }
    }

    /**
     * Shows the overlay if needed and puts it in its pre-dim stage. onVideoStarted dims fully, and
     * onStart restores one state or the other.
     */
    override fun onIdle() {
        if (!dimScreenFragment.isVisible) {
            dimScreenFragment.show(childFragmentManager, DIM_FRAGMENT_TAG)
        }

        dimScreenFragment.dimState = DimScreenFragment.DimState.DIM_WILL_START
        dimScreenFragment.updateDimState()
    }

    override fun onSettingsChanged() {
        showAvatar(viewModel.babyStation.settings.avatar)
    }

    /**
     * The argument is compared with millisecond thresholds and passed on as milliseconds. Below 30
     * 000 the display uses 15 000, from 30 000 to 59 999 it uses 30 000, and from 60 000 up it
     * uses the value itself. Under 15 000 the bar shows the "started" text instead. Example: 20
     * 000 shows "monitoring for" with the text for 15 000, and 45 000 uses 30 000.
     */
    fun showMonitoringTime(unix: Long) {
        val timeInMillis = if (unix < 60000) {
            if (unix < 30000) {
                15 * 1000L
            } else {
                30 * 1000L
            }
        } else {
            unix
        }
        val time = TimeUtilities.formatPrettyAgo(timeInMillis, true)
        requireView().findViewById<BSBottomBarView>(R.id.bottomBar).setMonitoringTime( if (unix < 15 * 1000L) {
            getString(R.string.bs_monitoring_started)
        } else {
            getString(R.string.bs_monitoring_for_title, time)
        })
    }

    /**
     * Handles a parent's camera-change request. It turns off the flashlight of the current camera
     * first. Only after a successful switch does it check the new camera, restore an active
     * flashlight if the new one supports it, and reply to the parent with flash availability and
     * facing. On failure the parent callback is not called.
     */
    override fun changeCamera(callback: BabyStationGuiChangeCameraCallback) {
        updateFlashlight()

        switchCamera(object : BoolCallback {
            override fun onResult(success: Boolean) {
                if (success) {
                    // new camera is ready
                    // if a new camera has flash we will show it
                    val isFlashlightAvailable = checkFlashlightAvailable()
                    // Assumes flashlightState already holds a value; a null here throws.
                    val flashlightState = viewModel.flashlightState.value!!
                    if (isFlashlightAvailable && flashlightState.isActive) {
                        showFlashlightDialog(flashlightState.intensity)
                    }

                    // we reply to the parent
                    callback.onCompletion(isFlashlightAvailable, cameraManager?.isFrontFacing() == true)
                }
            }
        })
    }

    /**
     * Turning on flashlightEnabled routes camera frames to the video processor. The reply reports
     * whether a flashlight is usable and whether the camera faces front.
     */
    override fun startVideo(callback: BabyStationGuiStartVideoCallback) {
        viewModel.flashlightEnabled.value = true
        val isFlashlightAvailable = checkFlashlightAvailable()
        callback.onStartVideoCompletion(isFlashlightAvailable, cameraManager?.isFrontFacing() == true)
    }

    override fun stopVideo() {
        viewModel.flashlightEnabled.value = false
    }

    /**
     * Only updates the LiveData. The observer set up in onActivityCreated does the actual
     * switching on the UI side.
     */
    override fun setFlashlightOn(f: Float) {
        viewModel.flashlightState.value = FlashlightState(true, f)
    }

    override fun onFlashlightOff() {
        // The intensity of 1f stored with an inactive state is never read, because the observer
        // only turns the light off.
        viewModel.flashlightState.value = FlashlightState(false, 1f)
    }

    override fun onMicSensitivityChanged(level: MicSensitivityLevel) {
    }

    /**
     * Item 1 suspends the idle timer, so the screen dims from the menu. Item 2 navigates to the
     * microphone sensitivity dialog. The extra x and y offsets apply only when the menu opens from
     * the waiting-mode button.
     */
    fun showPopupMenu(v: View) {
        val popup = MyDroppyMenuPopup.MyBuilder(activity!!, v).apply {
            addItemWithIcon(2, getString(R.string.noise_sensitivity_title), R.drawable.ic_action_settings)
            addItemWithIcon(1, getString(R.string.button_dim_screen), R.drawable.ic_action_dim)
            basicItemListener = { itemId, _ ->
                when (itemId) {
                    1 -> viewModel.babyStation.cameraAndDisplay.suspendIdleTimer()
                    2 -> this@BabyStationFragment.findNavController()
                        .navigate(ActionOnlyNavDirections(R.id.action_babyStationFragment_to_microphoneSensitivityDialogFragment))
                }
            }
            if (v == requireView().findViewById<AppCompatImageButton>(R.id.btnMenuWaiting)) {
                val offset = AndroidUtils.dpToPx(12f)
                xOffset = offset
                yOffset = AndroidUtils.dpToPx(4f)
            }
        }.build()
        popup.setDisplayMode(PSDisplayMode.VIDEO)
        popup.show()
        menuPopup = popup
    }

    /**
     * Inverse of showWaitingControls. It also redraws the avatar and the monitoring time, so the
     * bar is current as soon as it appears. animate is false when onResume restores an existing
     * connection.
     */
    fun showMonitoringControls(animate: Boolean = true) {
        requireView().apply {
            val bottomBarView = findViewById<BSBottomBarView>(R.id.bottomBar)
            bottomBarView.switchToMonitoringMode(animate)

            findViewById<AppCompatImageButton>(R.id.btnMenuWaiting).visibility = View.GONE
            findViewById<AppCompatImageButton>(R.id.btnBack).visibility = View.GONE
            findViewById<AppCompatImageButton>(R.id.btnMenuMonitoring).visibility = View.VISIBLE
            findViewById<AppCompatImageButton>(R.id.btnStop).visibility = View.VISIBLE

            showAvatar(viewModel.babyStation.settings.avatar)
            showMonitoringTime(viewModel.babyStation.getMonitoringTime())
        }
    }

    /**
     * The spinner arrow and its click handler are active only when more than one avatar exists.
     * With one or none the layout is not clickable. A null avatar hides the image and shows the
     * default station title.
     */
    fun showAvatar(avatar: DbAvatar?) {
        // 1. Spinner
        val avatars = avatarsManager.avatars
        if (avatars.size > 1) {
            requireView().findViewById<LinearLayout>(R.id.avatarSpinnerLayout).setOnClickListener(this)
            requireView().findViewById<ImageView>(R.id.avatarSpinner).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.avatarSpinnerLayout).setOnClickListener(null)
            requireView().findViewById<ImageView>(R.id.avatarSpinner).visibility = View.GONE
        }

        // 2. Avatar
        if (avatar == null) {
            requireView().findViewById<CircleImageView>(R.id.avatarImg).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.avatarName).setText(R.string.baby_station_title)
        } else {
            requireView().findViewById<TextView>(R.id.avatarName).text = avatar.name
            requireView().findViewById<CircleImageView>(R.id.avatarImg).visibility = View.VISIBLE

            // IMAGE
            val imageName = avatar.profileImageName
            // A null or empty image name falls back to the default avatar drawable. Otherwise the
            // avatar's image resource loads the picture.
            if (imageName == null || imageName.isEmpty()) {
                requireView().findViewById<CircleImageView>(R.id.avatarImg).setImageDrawable(DefaultValues.getDefaultAvatar())
            } else {
                avatar.imageResource().loadImageInto(requireView().findViewById<CircleImageView>(R.id.avatarImg))
            }
        }
    }

    /**
     * Shows the switching spinner and hides the switch button until showCameraReady restores them.
     * It then asks the camera manager to switch and forwards the callback.
     */
    fun switchCamera(callback: BoolCallback?) {
        requireView().findViewById<ProgressBar>(R.id.progressSwitchCamera).visibility = View.VISIBLE
        requireView().findViewById<FloatingActionButton>(R.id.btnSwitchCamera).hide()

        cameraManager?.switchCamera(callback)

        // Mirroring and the saved facing are read right after the switch request. showCameraReady
        // sets the mirror again once the camera is running.
        videoRenderer.setMirror(cameraManager?.isFrontFacing() == true)

        // Stored so onCreate can reopen the same facing next time: 100 for front, 101 otherwise.
        val lfFacing = if (cameraManager?.isFrontFacing() == true) 100 else 101
        val preferences = settingsManager.preferences
        val editor = preferences.edit()
        editor.putInt("last_camera_facing", lfFacing)
        editor.apply()
    }

    /**
     * Stops the camera and completes the callback before the UI update. The view changes are
     * posted to the UI thread because this may be called from elsewhere.
     */
    override fun sleepCamera(callback: SimpleCallback?) {
        cameraManager?.stop()
        callback?.onDone()
        activity?.runOnUiThread {
            showCameraSleeping()
        }
    }

    /**
     * When no camera is available it reports false without changing the UI. Otherwise it shows
     * loading, starts the camera, and passes the result to the caller before posting either the
     * ready or the unavailable view.
     */
    override fun wakeCamera(callback: BoolCallback?) {
        if (!CameraManager.isCameraAvailable(requireContext())) {
            callback?.onResult(false)
        } else {
            showCameraLoading()
            cameraManager?.start(object : BoolCallback {
                override fun onResult(v: Boolean) {
                    callback?.onResult(v)
                    if (v) {
                        activity?.runOnUiThread {
                            showCameraReady()
                        }
                    } else {
                        activity?.runOnUiThread {
                            showCameraUnavailable()
                        }
                    }

                }
            })
        }
    }

    /**
     * For a front camera it updates the brightness of an existing screen-flash dialog, or creates
     * one with the brightness passed as an argument. For a rear camera it turns the torch on only
     * when the enabled flag is false, so repeated calls do not turn it on twice. updateFlashlight
     * clears that flag again.
     */
    private fun showFlashlightDialog(brightness: Float) {
        if (cameraManager?.isFrontFacing() == true) {
            (childFragmentManager.findFragmentByTag("DisplayFlashlightDialogFragment") as? DisplayFlashlightDialogFragment)?.apply {
                setBrightness(brightness)
            }
                    ?: run {
                        val fragment = DisplayFlashlightDialogFragment().apply {
                            arguments = Bundle().apply {
                                putFloat("brightness", brightness)
                            }
                        }
                        showDialogFragment(childFragmentManager, fragment, true, "DisplayFlashlightDialogFragment")
                    }
        } else {
            if (cameraManager?.enabled == false) {
                cameraManager?.apply {
                    enabled = true
                    capturer?.turnOnFlashlight()
                }
            }
        }
    }

    private fun showCameraSleeping() {
        // Without camera permission nothing changes, so the unavailable view and its permission
        // button stay in place.
        if (PermissionManager.hasCameraPermission(requireActivity())) {
            requireView().findViewById<TextView>(R.id.txtCameraOff).visibility = View.VISIBLE
            requireView().findViewById<TextureView>(R.id.videoPreview).visibility = View.GONE
            requireView().findViewById<FloatingActionButton>(R.id.btnSwitchCamera).hide()
            requireView().findViewById<TextView>(R.id.txtCameraOff).setText(R.string.camera_sleeping_text)

            if (AndroidUtils.isTablet(resources) && !AndroidUtils.isLandscape()) {
                requireView().findViewById<ImageView>(R.id.imgCameraOff).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.imgCameraOff).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.imgCameraOff)
                    .setImageResource(R.drawable.bs_monitor_preview_camera_off)
            }
        }
    }

    /**
     * Undoes both the loading and the unavailable states: the permission button, the spinners and
     * the camera-off views are hidden and the preview is shown. It also re-applies mirroring for
     * the current facing.
     */
    private fun showCameraReady() {
        run {
            requireView().findViewById<Button>(R.id.btnAllowPermission).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressSwitchCamera).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.imgCameraOff).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.txtCameraOff).visibility = View.GONE
            requireView().findViewById<TextureView>(R.id.videoPreview).visibility = View.VISIBLE
            videoRenderer.setMirror(cameraManager?.isFrontFacing() == true)

            // The switch button is offered only when the device reports more than one camera.
            if (Camera.getNumberOfCameras() > 1) {
                requireView().findViewById<FloatingActionButton>(R.id.btnSwitchCamera).show()
            } else {
                requireView().findViewById<FloatingActionButton>(R.id.btnSwitchCamera).hide()
            }
        }

        requireView().findViewById<ProgressBar>(R.id.progressLoadingCamera).visibility = View.GONE
    }

    /**
     * Routes audio and shows either the unavailable or the loading state, then registers a station
     * listener that keeps controls, connected devices, monitoring time, the noise meter and remote
     * video in step. The camera wakes 400 ms later through the handler.
     */
    override fun onStart() {
        super.onStart()
        MonitorService.startAudioRouting()
        if (!CameraManager.isCameraAvailable(requireContext())) showCameraUnavailable() else showCameraLoading()
        viewModel.babyStation.listeners.setListener(object : BabyStationListener {
            override fun onStateChanged(state: BabyStationState) {
                when (state) {
                    BabyStationState.NO_STATION_CONNECTED -> showWaitingControls()
                    BabyStationState.AT_LEAST_ONE_STATION_CONNECTED -> {
                        showMonitoringControls()
                        refreshConnectedDevices()
                    }
                }
            }

            override fun onRemoteConnected(session: BabyToParentSession) {
                refreshConnectedDevices()
            }

            override fun onRemoteDisconnected(session: BabyToParentSession) {
                refreshConnectedDevices()
            }

            override fun onMonitoringTimeUpdated(unix: Long) {
                showMonitoringTime(unix)
            }

            // With max 7 the min term comes to about 2, so the meter value is (level × 7 − 2) / 5.
            // Example: level 0.5 gives 0.3 and level 1 gives 1. Levels below about 0.29 give a
            // negative value.
            override fun onVoiceLevelChanged(level: Double) {
                val max = 7.0
                val min = 0.2857142857142857 * max
                view?.findViewById<BSBottomBarView>(R.id.bottomBar)?.setNoiseMeter((level * max - min) / (max - min))
            }

            override fun onError(error: Exception) {

            }

            override fun onUpdate() {

            }

            // May be called off the UI thread, so the view swaps are posted to it. The listener is
            // attached and the session recorded right away. The returned ratio is the see-me
            // view's current width over height.
            override fun onVideoStartedWithAspectRatio(session: BabyToParentSession): Float {
                activity?.runOnUiThread {
                    requireView().findViewById<SeeMeVideoView>(R.id.seeMeVideo).apply {
                        visibility = View.VISIBLE
                        findViewById<Group>(R.id.groupProgress).visibility = View.VISIBLE
                        requireView().findViewById<TextureView>(R.id.videoPreview).visibility = View.INVISIBLE
                    }
                }
                session.directChannel.videoListeners.addListener(remoteVideoListener)
                connectedSession = session
                return requireView().findViewById<SeeMeVideoView>(R.id.seeMeVideo).let {
                    it.width.toFloat() / it.height
                }
            }

            // Detaches the listener and forgets the session first. The views are swapped back only
            // if the see-me view is still visible, so a close that already ran is not repeated.
            override fun onVideoStopped(session: BabyToParentSession) {
                session.removeRemoteVideoListener(remoteVideoListener)
                connectedSession = null
                activity?.runOnUiThread {
                    if (requireView().findViewById<SeeMeVideoView>(R.id.seeMeVideo).visibility == View.VISIBLE) {
                        requireView().findViewById<SeeMeVideoView>(R.id.seeMeVideo).visibility =
                            View.INVISIBLE
                        requireView().findViewById<TextureView>(R.id.videoPreview).visibility =
                            View.VISIBLE
                    }
                }
            }
        })
        // Settings changes redraw the avatar through onSettingsChanged. onStop removes the
        // listener unless monitoring was stopped.
        viewModel.babyStation.settings.addListener(this)

        // Wake the camera after a short delay
        handler.postDelayed({
            wakeCamera(object : BoolCallback {
                override fun onResult(v: Boolean) {}
            })
        }, 400)

        // Restores the overlay after a restart. Remaining idle time above zero means dimming has
        // not yet begun, so the pre-dim stage is shown. A null or zero remaining time means full
        // dimming.
        if (dimScreenFragment.isAdded) {
            if (viewModel.babyStation.cameraAndDisplay.idleWakeTimer.remainingTime != null && viewModel.babyStation.cameraAndDisplay.idleWakeTimer.remainingTime!! > 0) {
                dimScreenFragment.dimState = DimScreenFragment.DimState.DIM_WILL_START
                dimScreenFragment.updateDimState()
            } else {
                dimScreenFragment.dimState = DimScreenFragment.DimState.DIMMED
                dimScreenFragment.updateDimState()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        MonitorService.stopAudioRouting()

        // Drops the pending 400 ms camera wake if the fragment stops before it fires.
        handler.removeCallbacksAndMessages(null)

        // When the user has not asked to stop, leaving the screen counts as a camera interruption,
        // which onResume ends. The station and settings listeners are released so no callbacks
        // reach a stopped fragment.
        if (!this.stopRequested) {
            viewModel.babyStation.cameraAndDisplay.handleCameraInterruptionStarted()
            viewModel.babyStation.settings.removeListener(this)
            viewModel.babyStation.listeners.release()
        }

        // The camera is stopped on every stop, and any open popup menu is dismissed.
        cameraManager?.stop()
        menuPopup?.dismiss(false)
    }
}
