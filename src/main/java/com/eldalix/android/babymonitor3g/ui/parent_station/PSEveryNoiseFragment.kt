/*
 * Shows a live noise-level indicator for the first parent-station session while this screen is in
 * the foreground. onResume loads the session avatar and sends a StartListening RPC. When that
 * request's callback reports no error, it sets up the EveryNoiseCircleView to poll
 * listeningVoiceLevel through a StartNoiseViewRunnable posted on the view's handler. On an error
 * it leaves the screen and shows a failure dialog. onPause, when the station is ready, sends
 * StopListening and pauses the view by removing that same runnable, and onViewCreated sets up the
 * close toolbar.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.extensions.imageResource
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.views.EveryNoiseCircleView
import com.eldalix.android.babymonitor3g.ui.parent_station.views.StartNoiseViewRunnable
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ListeningModeFunctionality
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.`ListeningModeFunctionality$1`
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.`ListeningModeFunctionality$2`
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest
import com.eldalix.ttm.backend.comm.messages.RpcRequests
import com.eldalix.ttm.backend.comm.messages.RpcResponses
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Date
import pb.PbComm

class PSEveryNoiseFragment : BaseFragment(R.layout.fragment_ps_every_noise) {
    companion object {
        /**
         * Returns the simple class name, "PSEveryNoiseFragment".
         */
        fun getTag(): String = PSEveryNoiseFragment::class.java.simpleName
    }

    override fun onPause() {
        super.onPause()
        // Only when the station is ready: otherwise no stop request is sent and the indicator is
        // left as it was.
        if (MonitorService.isStationReady) {
            val functionality = MonitorService.parentStation.getFirstSession()!!.listeningMode

            val request: AbstractRpcRequest<PbComm.StopListeningRPCRequest, RpcResponses.EmptyRpcResponse> =
                RpcRequests.StopListeningRpcRequest()
            // Failures of the stop request are dropped, because the screen is being left and there
            // is nothing on it to update.
            request.setCallback(
                `ListeningModeFunctionality$2`(functionality, object : ErrorCallback {
                    override fun onError(error: Exception?) {
                        //ignore
                    }
                })
            )
            functionality.communicationProvider.sendRpc(request)

            // This undoes the start in onResume: the posted noiseRunnable is removed from the
            // view's handler, and paused marks the view as stopped.
            with(requireView().findViewById<EveryNoiseCircleView>(R.id.circleNoiseIndicator)) {
                paused = true
                handler.removeCallbacks(noiseRunnable)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        val station = MonitorService.parentStation
        // The !! throws a NullPointerException if the station has no session, so this screen needs
        // one to exist before it resumes.
        val session = station.getFirstSession()!!
        val remoteSettings = session.remoteSettings
        // The avatar is optional: with no avatar, or no image resource for it, avatarImage keeps
        // its layout image.
        remoteSettings.avatar?.let { it.imageResource() }?.let {
            it.loadImageInto(requireView().findViewById<CircleImageView>(R.id.avatarImage))
        }

        val functionality = MonitorService.parentStation.getFirstSession()!!.listeningMode

        val request: AbstractRpcRequest<PbComm.StartListeningRPCRequest, RpcResponses.EmptyRpcResponse> =
            RpcRequests.StartListeningRpcRequest()
        // The ErrorCallback reports success as onError(null), and any non-null error as a failure.
        request.setCallback(
            `ListeningModeFunctionality$1`(functionality, object : ErrorCallback {
                override fun onError(error: Exception?) {
                    // The reply can arrive after the user has left the screen; without this check,
                    // requireView() or navigation could run on a paused or destroyed fragment.
                    if (!isResumed) {
                        return
                    }

                    if (error == null) {
                        with(requireView().findViewById<EveryNoiseCircleView>(R.id.circleNoiseIndicator)) {
                            // Converts 2 dp to pixels, so on a density-3 display the stroke is 6
                            // px.
                            val strokeWidthPx =
                                TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    2f,
                                    displayMetrics
                                )

                            // Both radii come from the view's current height. For example, a
                            // height of 201 px gives maxRadius 100f by integer division, and
                            // dotRadius about 43.5f.
                            maxRadius = (height / 2).toFloat()
                            dotRadius =
                                maxRadius / 2.3f
                            paint.strokeWidth = strokeWidthPx
                            // The view pulls each new level through this lambda, which reads the
                            // latest listeningVoiceLevel as a Float.
                            newValueProvider = {
                                PSEveryNoiseFragment.getTag()
                                functionality.listeningVoiceLevel.toFloat()
                            }
                            // The view is unpaused and lastFrameTime is stamped before the new
                            // runnable is posted, so the loop starts from now; onPause removes
                            // this same runnable.
                            paused = false
                            lastFrameTime = Date().time
                            noiseRunnable = StartNoiseViewRunnable(this)
                            handler.post(noiseRunnable)
                        }
                    } else {
                        // Leave the screen first, then show the dialog on the hosting activity,
                        // which stays after this fragment is popped.
                        this@PSEveryNoiseFragment.findNavController().navigateUp()

                        CommonDialog.showFailureDialog(
                            requireActivity(),
                            getString(R.string.listening_mode_failed_title)
                        )
                    }
                }
            })
        )
        functionality.communicationProvider.sendRpc(request)

        // Logged on every resume, as soon as the start request is sent and without waiting for its
        // reply.
        AnalyticsEventLogger.instance.inbound.logEvent("feature_every_noise", null)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Toolbar>(R.id.toolbarInclude)
            .apply {
                setNavigationIcon(R.drawable.ic_close_cross_grey)
                // The close icon pops this screen off the back stack.
                setNavigationOnClickListener { Navigation.findNavController(this).navigateUp() }
                title = ""
            }

        // Keeps the display awake while this view is shown, so the indicator can be watched
        // without the screen timing out.
        view.keepScreenOn = true
    }

}
