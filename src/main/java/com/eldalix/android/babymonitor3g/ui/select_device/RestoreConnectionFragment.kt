/*
 * Resumes a parent-station session that was saved earlier, or restarts the main activity when
 * nothing was saved. On resume it asks RestoreParentStation for the saved baby station and
 * reconnects through connectToBabyStation. On success it consumes the saved per-station state to
 * set mute, the notification flag and the video button on the activity-scoped
 * ParentStationViewModel. It then moves to the parent station screen. Every failure path returns
 * to device selection and, if the fragment is still attached, shows a failure dialog.
 */
package com.eldalix.android.babymonitor3g.ui.select_device

import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.helpers.Event
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.ParentStationViewModel
import com.eldalix.ttm.backend.app.PersistentAppState
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.RestoreParentStation
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartMonitoringCallback
import kotlinx.android.synthetic.main.fragment_restore_connection.*
import pb.PbAppState
import pb.PbComm

class RestoreConnectionFragment : BaseConnectionToBabyStationFragment(R.layout.fragment_restore_connection) {

    override fun onResume() {
        super.onResume()
        // the progress bar is shown only while a saved state is being restored.
        if (RestoreParentStation.hasSavedState()) {
            progressBar.show()

            RestoreParentStation.restore(object : RestoreParentStation.Listener {
                override fun onRestored(device: BabyStationToConnect) {
                    // the base class check applies here, so an already active session makes this
                    // throw.
                    connectToBabyStation(device, object : StartMonitoringCallback {
                        override fun onMonitoringStartFailed(station: BabyStationToConnect, error: StartMonitoringCallback.StartMonitoringError, remoteErrorData: PbComm.RemoteError?) {
                            // navigation happens first; the dialog follows only while the fragment
                            // still has an activity, since showRestoreFailedDialog dereferences it
                            // with !!.
                            findNavController().navigate(RestoreConnectionFragmentDirections.toPSSelectDeviceDirections())

                            if (activity != null) {
                                showRestoreFailedDialog(this@RestoreConnectionFragment)
                            }
                        }
                        override fun onMonitoringStarted(session: ParentToBabySession) {
                            // apply the parent station state saved for this session, then remove it
                            val parentStationState = PersistentAppState.getInstance().getParentStationState(session.jid)
                            if (parentStationState != null) {
                                val persistentAppState = PersistentAppState.getInstance()
                                // the entry keyed by the full jid is dropped from the connected
                                // parent stations and saved, while the local copy read above still
                                // drives the settings below.
                                val stateBuilder = persistentAppState.state.toBuilder()
                                stateBuilder.removeConnectedParentStations(session.jid.toFullJid())
                                persistentAppState.saveState(stateBuilder.build())
                            }

                            // scoped to the activity, so the same instance and its events are
                            // shared with other fragments of that activity.
                            val parentViewModel: ParentStationViewModel by activityViewModels()
                            parentViewModel.apply {
                                // with no saved state this unmutes; it mutes only when a state
                                // exists and had mute mode on.
                                setMuted(parentStationState != null && parentStationState.muteModeEnabled)

                                // a blocked monitoring channel counts as disabled notifications
                                val appContext = MyApp.getAppContext()
                                var monitoringChannelBlocked = false
                                // notification channels exist only from API 26, so older devices
                                // rely on the app-wide setting alone.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    val manager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                                    for (channel in manager.notificationChannels) {
                                        if (channel.id == "barkio_monitoring" && channel.importance == NotificationManager.IMPORTANCE_NONE) {
                                            monitoringChannelBlocked = true
                                            break
                                        }
                                    }
                                }
                                // for example, a channel at IMPORTANCE_NONE gives false even with
                                // app notifications on, and a normal channel with app
                                // notifications off also gives false.
                                val notificationsEnabled = !monitoringChannelBlocked &&
                                    NotificationManagerCompat.from(appContext).areNotificationsEnabled()
                                backEvents.value = (
                                    Event(
                                        notificationsEnabled
                                    )
                                )

                                // video is started only if the saved state had it enabled; without
                                // a saved state it stays off.
                                if (parentStationState != null && parentStationState.videoEnabled) {
                                    buttonEvents.value = Event(ParentStationViewModel.Buttons.START_VIDEO)
                                }
                            }

                            // this navigation runs after the view model events are set.
                            findNavController().navigate(ActionOnlyNavDirections(R.id.action_restoringConnectionFragment_to_parentStationFragment))
                        }
                    })
                }


                // nothing to restore and a failed restore take the same fallback as a failed
                // connection.
                override fun onNothingToRestore() {
                    findNavController().navigate(RestoreConnectionFragmentDirections.toPSSelectDeviceDirections())

                    if (activity != null) {
                        showRestoreFailedDialog(this@RestoreConnectionFragment)
                    }
                }

                override fun onRestoreFailed(parentStationState: PbAppState.ParentStationState?) {
                    findNavController().navigate(RestoreConnectionFragmentDirections.toPSSelectDeviceDirections())

                    if (activity != null) {
                        showRestoreFailedDialog(this@RestoreConnectionFragment)
                    }
                }
            })
        } else {
            // without saved state, the main activity is started from the application context
            // rather than from this fragment.
            val context: Context = MyApp.getAppContext()
            MainActivity.start(context, false)
        }
    }

    companion object {


        /**
         * callers check activity first because activity!! throws if the fragment is detached.
         */
        private fun showRestoreFailedDialog(fragment: RestoreConnectionFragment) {
            CommonDialog.showFailureDialog(
                fragment.activity!!,
                fragment.getString(R.string.restore_session_failed_title),
                fragment.getString(R.string.restore_session_failed_message)
            )
        }
    }
}
