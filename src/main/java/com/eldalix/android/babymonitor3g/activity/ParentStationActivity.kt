/*
 * Hosts the parent-station navigation graph and its recovery paths. On create it asks
 * MonitorService to prepare a parent station when the app is in no station state. On start it
 * either returns to MainActivity or, when restore state is saved, resets the nav host and jumps to
 * the restoring-connection screen. Bus events pop back to the station screen on error or show a
 * monitoring-stopped dialog, whose secondary button navigates up, and each resume clears all
 * notifications.
 */
package com.eldalix.android.babymonitor3g.activity

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.Navigation
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.event.Events
import com.eldalix.android.babymonitor3g.notification.OfflineModeNotificationFactory
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.dialogs.AbstractDialogFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.MonitoringStoppedDialogFragment
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.RestoreParentStation
import org.greenrobot.eventbus.Subscribe

class ParentStationActivity : BaseConnectedFragmentActivity(), AbstractDialogFragment.FinishDialogListener {

    override fun onDialogFinished(tag: String, buttonId: Int) {
        if("MonitoringStoppedDialogFragment" == tag && buttonId == com.eldalix.android.barkio.R.id.dialogSecondaryButton) {
            Navigation.findNavController(this, R.id.nav_host_fragment).navigateUp()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parent_station)

        if (StationStateManager.getInstance().appState == StationStateManager.AppStationState.None) {
            MonitorService.prepareParentStation()
        }
    }

    /**
     * Uses the default thread mode, so delivery runs on the posting thread.
     */
    @Subscribe
    fun onErrorOnParentStation(event: Events.ErrorOnParentStation) {
        // Only events that carry a non-null error pop back to parentStationFragment, keeping that
        // destination.
        event.error?.let {
            Navigation.findNavController(this, R.id.nav_host_fragment).popBackStack(R.id.parentStationFragment,false)
        }
    }

    @Subscribe(sticky = true)
    fun onMonitoringStoppedEvent(event: Events.MonitoringStoppedEvent) {
        BusProvider.bus.run {
            // The sticky event is removed on delivery, so the next register in onResume does not
            // show the dialog again.
            removeStickyEvent(event)
        }
        MonitoringStoppedDialogFragment().show(supportFragmentManager, null)
    }

    override fun onResume() {
        super.onResume()
        MyApp.notificationManager.run {
            // Clears every notification, the offline-mode holder and the stored notification ids
            // when the screen comes to the front.
            notificationManager.cancelAll()
            OfflineModeNotificationFactory.cancelAwakeSleepingHolder()
            notificationIdHelper.clearIds()
        }
    }

    override fun onStart() {
        // Runs before super.onStart, and its result gates the restore navigation below.
        val returnedToMain = returnToMainScreen()
        // With saved state, the nav host's fragments are removed before super.onStart, so
        // restoration starts from an empty host. On a return from the background the fragment
        // manager is still stopped here, so the removal allows state loss (a plain commit throws).
        if (RestoreParentStation.hasSavedState()) {
            supportFragmentManager.findFragmentById(R.id.nav_host_fragment)?.childFragmentManager?.run {
                if (fragments.isNotEmpty()) {
                    beginTransaction().run {
                        fragments.forEach {
                            remove(it)
                        }
                        commitAllowingStateLoss()
                    }
                }
            }
        }

        super.onStart()
        // Navigation waits until after super.onStart and is skipped when this activity has already
        // left for MainActivity.
        if (!returnedToMain && RestoreParentStation.hasSavedState()) {
            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(ActionOnlyNavDirections(R.id.action_global_restoringConnectionFragment))
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        val navController =
            Navigation.findNavController(this, R.id.nav_host_fragment)
        return navController.navigateUp()
    }
}
