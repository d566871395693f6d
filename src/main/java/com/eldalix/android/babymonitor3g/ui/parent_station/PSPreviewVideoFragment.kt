package com.eldalix.android.babymonitor3g.ui.parent_station

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartVideoCallback
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartVideoError

/**
 * The live video preview: written from its callers (ParentStationFragment adds it as "videoPreview"
 * on START_VIDEO, PSPreviewBabyFragment and PSPreviewFragment stop video instead of starting it when
 * they are this class, PSCommandPanelFragment shows itself in video mode inside it). It reuses the
 * baby preview's views; it asks the baby station for video, its light button works (the baby
 * preview's does nothing), and leaving video mode closes it.
 */
class PSPreviewVideoFragment : PSPreviewBabyFragment() {

    override fun onStart() {
        super.onStart()
        viewModel.getParentToBabySession().video.startVideo(object : StartVideoCallback {
            override fun onStarted() {}

            override fun onFailed(error: StartVideoError) {
                if (isAdded) dispatchButton(ParentStationViewModel.Buttons.STOP_VIDEO)
            }
        })
    }

    override fun onLightClick() = dispatchButton(ParentStationViewModel.Buttons.LIGHT)

    /** With video stopped this preview closes at once (a panel animation would outlive its view). */
    override fun onPanelHidden(animate: Boolean) {
        if (viewModel.videoRunning.value == false) dispatchButton(ParentStationViewModel.Buttons.BACK) else super.onPanelHidden(animate)
    }
}
