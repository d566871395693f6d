package com.eldalix.android.babymonitor3g.ui.parent_station

import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartVideoCallback
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartVideoError

/**
 * The live video preview: written from its callers (ParentStationFragment adds it as "videoPreview"
 * on START_VIDEO, PSPreviewBabyFragment and PSPreviewFragment stop video instead of starting it when
 * they are this class, PSCommandPanelFragment shows itself in video mode inside it). It reuses the
 * baby preview's views; it asks the baby station for video, its light button works (the baby
 * preview's does nothing), and stopping video closes it.
 */
class PSPreviewVideoFragment : PSPreviewBabyFragment() {

    /** Video goes over the direct channel, so the start waits for it (a while at most); a failure is told and the controls stay. */
    override fun onStart() {
        super.onStart()
        val video = viewModel.getParentToBabySession().video
        video.runWhenWebRtcReady {
            video.startVideo(object : StartVideoCallback {
                override fun onStarted() {}

                override fun onFailed(error: StartVideoError) {
                    activity?.runOnUiThread { if (isResumed) CommonDialog.showFailureDialog(requireActivity()) }
                }
            })
        }
    }

    /** The video area is dark, under the video-mode controls, and hides the baby preview below it. */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.BLACK)
    }

    override fun onLightClick() = dispatchButton(ParentStationViewModel.Buttons.LIGHT)

    /** With video stopped this preview closes at once (a panel animation would outlive its view). */
    override fun onPanelHidden(animate: Boolean) {
        if (viewModel.videoRunning.value == false) dispatchButton(ParentStationViewModel.Buttons.BACK) else super.onPanelHidden(animate)
    }
}
