package com.eldalix.android.babymonitor3g.ui.parent_station

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.dialogs.LowBatteryDialogFragment
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationStateProxy
import com.eldalix.android.babymonitor3g.extensions.showDialogFragment

/**
 * Base for parent station preview screens. It receives updates from the first session only while
 * resumed.
 */
abstract class BasePreviewFragment : Fragment(), ParentStationStateProxy.UpdateListener {
    protected var avatar: StationAvatar = StationAvatar.createDefault()

    companion object

    /**
     * lastNoise is a wall-clock time in ms. A noise 90000 ms ago passes 90000 as the elapsed time.
     */
    protected fun formatLastNoise(lastNoise: Long): String {
        return getString(
            R.string.ps_last_noise, TimeUtilities.formatTimeAgo(
                System.currentTimeMillis() - lastNoise
            )
        )
    }

    override fun onPause() {
        super.onPause()

        // Paired with the add in onResume. If firstSession is null at either point, nothing is
        // registered or removed.
        MonitorService.parentStation.firstSession?.removeUpdateListener(this)
    }

    override fun onResume() {
        super.onResume()

        activity?.apply {
            // Clears any orientation lock another screen may have left on the activity.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        MonitorService.parentStation.firstSession?.addUpdateListener(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, this::class.simpleName, null)
    }

    override fun onBatteryAlert() {
        showDialogFragment(childFragmentManager, LowBatteryDialogFragment(), true)
    }

    /**
     * Called when the view previously created by {@link #onCreateView} has
     * been detached from the fragment.  The next time the fragment needs
     * to be displayed, a new view will be created.  This is called
     * after {@link #onStop()} and before {@link #onDestroy()}.  It is called
     * <em>regardless</em> of whether {@link #onCreateView} returned a
     * non-null view.  Internally it is called after the view's state has
     * been saved but before it has been removed from its parent.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Subclasses release their views after the base teardown.
        releaseViews()
    }

    /**
     * Override this method for view releases
     */
    protected open fun releaseViews() {
    }
}
