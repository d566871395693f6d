/*
 * Hosts the parent-station monitoring screen. It shows a baby preview as a child fragment and can
 * layer a video preview over it on the child back stack. Button, menu and back events from the
 * shared view model become navigation, flashlight toggles, analytics events or a disconnect.
 * Stopping hides the preview, shows a disconnecting box and rebuilds the options menu from the
 * visibility flags. Once the disconnect completes, the screen either navigates up or restarts
 * MainActivity, depending on cloud access and connection state. onResume leaves the screen if the
 * monitor service is not ready; otherwise it keeps the screen on and runs any pending action.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.NavUtils
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.BuildConfig
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.helpers.EventObserver
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.activity_log.MonitoringActivityLogFragment
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.stations.babystation.DisconnectFromBabyStationCallback
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

class ParentStationFragment : BaseFragment() {

    private val viewModel by activityViewModels<ParentStationViewModel>()
    /**
     * Created in onCreateView but added only when START_VIDEO arrives, so whether it is added
     * decides which preview previewOnTop returns.
     */
    private var previewVideoFragment: PSPreviewVideoFragment? = null
    private var previewBabyFragment: PSPreviewBabyFragment? = null
    private var monitoringActive = false
    /**
     * Runs at most once, in the next onResume that finds the station ready, and is then cleared.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * These three flags are read each time onCreateOptionsMenu rebuilds the menu; stopMonitoring
     * clears stopVisible and mainMenuVisible and then forces that rebuild.
     */
    private var stopVisible = true
    private var mainMenuEnabled = true
    private var mainMenuVisible = true

    /**
     * Returns true when the press is consumed. When the fragment is not resumed it returns false
     * and leaves the press to the host.
     */
    override fun onBackPressed(): Boolean {
        if (!isResumed) {
            return false
        }

        // The child back stack holds only the video preview added by showPreviewVideo, so the
        // first back press closes it instead of asking to stop.
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            return true
        }

        // Stopping happens only if the user confirms; dismissing the dialog keeps monitoring
        // running.
        CommonDialog.showMessageDialog(
            activity!!,
            getString(R.string.bs_really_stop_dialog_message),
            positiveTitle = getString(R.string.button_stop),
            positiveReaction = { stopMonitoring(this) },
            title = getString(R.string.bs_really_stop_dialog_title)
        )
        return true
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observers are tied to viewLifecycleOwner, so they end with the view and are registered
        // again for each new view.
        viewModel.buttonEvents.observe(
            viewLifecycleOwner,
            EventObserver {
                when (it) {
                    ParentStationViewModel.Buttons.BACK -> {
                        childFragmentManager.popBackStack()
                    }
                    ParentStationViewModel.Buttons.BABY_CALL -> {
                        // If there is no first session, nothing happens. Otherwise, once the
                        // disconnect completes, the activity navigates up to its parent with
                        // CLEAR_TOP, whether or not it succeeded.
                        MonitorService.parentStation.firstSession?.disconnectFromBabyStation(object : DisconnectFromBabyStationCallback {
                            override fun onCompletion(success: Boolean) {
                                // Return to the parent activity, clearing the activities above it
                                val activity = getActivity() ?: return
                                val intent = NavUtils.getParentActivityIntent(activity)!!
                                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                                activity.navigateUpTo(intent)
                            }
                        })
                    }
                    ParentStationViewModel.Buttons.BABY_HUSH -> {
                    }
                    ParentStationViewModel.Buttons.START_VIDEO -> {
                        showPreviewVideo(this)
                    }
                    ParentStationViewModel.Buttons.LAST_NOISE -> {
                        showActivityLog(this)

                        AnalyticsEventLogger.getInstance().inbound.logEvent(
                            "feature_monitoring_activity_log",
                            hashMapOf("opened_from" to "last_noise")
                        )
                    }
                    ParentStationViewModel.Buttons.LIGHT -> {
                        // Toggles from the current flashlight state, and logs a different event
                        // name for each direction.
                        val video = viewModel.getParentToBabySession().video
                        if (video.flashlightState.enabled) {
                            video.flashlight.disable()
                            AnalyticsEventLogger.getInstance().inbound.logEvent("feature_night_light_stopped_ps", null)
                        } else {
                            video.flashlight.enable()
                            AnalyticsEventLogger.getInstance().inbound.logEvent("feature_night_light_started", null)
                        }
                    }
                    ParentStationViewModel.Buttons.STOP -> {
                        stopMonitoring(this)
                    }
                    ParentStationViewModel.Buttons.OPEN_COMMAND_PANEL -> {
                        // Panel open and close go to whichever preview is showing: the video
                        // preview while it is added, otherwise the baby preview.
                        previewOnTop()?.onPanelShown(true)
                    }
                    ParentStationViewModel.Buttons.CLOSE_COMMAND_PANEL -> {
                        previewOnTop()?.onPanelHidden(true)
                    }
                    else -> {}
                }
            }
        )

        viewModel.menuButtonEvents.observe(viewLifecycleOwner, EventObserver {
            when (it) {
                // Menu events either navigate within the nav graph or open the activity log, and
                // are logged under their own event names.
                ParentStationViewModel.MenuButtons.EVERY_NOISE -> {
                    findNavController().navigate(
                        ParentStationFragmentDirections
                            .actionParentStationFragmentToPSEveryNoiseFragment()
                    )
                }

                ParentStationViewModel.MenuButtons.ACTIVITY_LOG -> {
                    showActivityLog(this)

                    AnalyticsEventLogger.getInstance().inbound.logEvent(
                        "feature_monitoring_activity_log",
                        hashMapOf("opened_from" to "menu")
                    )
                }

                ParentStationViewModel.MenuButtons.SETTINGS -> {
                    findNavController().navigate(
                        ParentStationFragmentDirections
                            .actionParentStationFragmentToPSSettingsFragment()
                    )

                    AnalyticsEventLogger.getInstance().inbound.logEvent("parent_settings", null)
                }
            }
        })

        viewModel.backEvents.observe(viewLifecycleOwner, EventObserver {
            // Only a false value acts, moving to the notifications-disabled screen; true is
            // ignored.
            if (!it) {
                findNavController().navigate(
                    ParentStationFragmentDirections.actionParentStationFragmentToNotificationsDisabledFragment()
                )
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The instance survives configuration changes, so the preview references and menu flags
        // keep their values across, for example, a rotation.
        retainInstance = true
        // Without this, onCreateOptionsMenu would never be called.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.fragment_page_parent_station, menu)
        val menuStop = menu.findItem(R.id.action_stop)
        val menuMainMenu = menu.findItem(R.id.action_main_menu)

        // Trace: with stopVisible true and mainMenuEnabled false, the branch below sets
        // mainMenuVisible to false but leaves the item as inflated; this check hides it on the
        // next rebuild.
        if (!mainMenuVisible) {
            menuMainMenu.isVisible = false
        }

        // When detached, the method returns here and the stop item keeps its inflated visibility.
        val activity = getActivity() ?: return
        val actionBar = (activity as AppCompatActivity).supportActionBar

        if (stopVisible) {
            menuStop.isVisible = true
            actionBar?.setDisplayHomeAsUpEnabled(false)

            if (!mainMenuEnabled || !mainMenuVisible) {
                mainMenuVisible = false
            }
        } else {
            // Stopping state: the stop and main-menu items are hidden, and the up arrow replaces
            // them.
            menuStop.isVisible = false
            mainMenuVisible = false
            menuMainMenu.isVisible = false
            actionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_page_parent_station, container, false)

        // The tag lookup finds the baby preview when the child fragment manager already holds it.
        // Only when it is absent are both previews created, and only the baby preview is added
        // here.
        previewBabyFragment = childFragmentManager.findFragmentByTag("babyPreview") as? PSPreviewBabyFragment
        if (previewBabyFragment == null) {
            previewBabyFragment = PSPreviewBabyFragment().apply {
                arguments = Bundle()
            }
            previewVideoFragment = PSPreviewVideoFragment().apply {
                arguments = Bundle()
            }

            childFragmentManager
                .beginTransaction()
                .add(R.id.fragmentPreviewContainer, previewBabyFragment!!, "babyPreview")
                .commit()
        } else {
            // The baby preview already exists. The video preview is reused if found, re-added
            // under its tag if it is not attached, or created fresh and left for START_VIDEO to
            // add.
            previewVideoFragment = childFragmentManager.findFragmentByTag("videoPreview") as? PSPreviewVideoFragment

            if (previewVideoFragment == null) {
                previewVideoFragment = PSPreviewVideoFragment().apply {
                    arguments = Bundle()
                }
            } else if (!previewVideoFragment!!.isAdded) {
                childFragmentManager
                    .beginTransaction()
                    .add(R.id.fragmentPreviewContainer, previewVideoFragment!!, "videoPreview")
                    .commit()
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Pairs with onResume, which adds the flag, so the screen stays on only while this
        // fragment is resumed.
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        if (BuildConfig.isInScreenshotMode) {
        }
    }

    override fun onResume() {
        super.onResume()

        // Leaves the screen when the station is not ready instead of showing a monitor with
        // nothing behind it.
        if (!MonitorService.isStationReady) {
            findNavController().navigateUp()
        } else {
            activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            pendingAction?.invoke()
            pendingAction = null
        }
    }

    private fun stopMonitoring(fragment: ParentStationFragment) {
        // Removing the layout transition makes the swap from preview to disconnecting box
        // immediate rather than animated.
        val topLayout: RelativeLayout = fragment.requireView().findViewById(R.id.topLayout)
        topLayout.layoutTransition = null

        val fragmentPreviewContainer: FrameLayout = fragment.requireView()
            .findViewById(R.id.fragmentPreviewContainer)
        fragmentPreviewContainer.visibility = View.GONE

        val boxDisconnecting: ConstraintLayout = fragment.requireView()
            .findViewById(R.id.boxDisconnecting)
        boxDisconnecting.visibility = View.VISIBLE

        fragment.stopVisible = false
        fragment.mainMenuVisible = false
        // Rebuilding the menu sends onCreateOptionsMenu into its stopping branch, which hides the
        // stop and main-menu items and shows the up arrow.
        fragment.activity!!.invalidateOptionsMenu()
        // The parent-station listener is unregistered before the disconnect starts, not in its
        // callback.
        MonitorService.unregisterParentStationListener()

        fragment.viewModel.getParentToBabySession().disconnectFromBabyStation(object : DisconnectFromBabyStationCallback {
            override fun onCompletion(success: Boolean) {
                fragment.monitoringActive = false
                val isConnected = AppSession.getInstance().isConnected
                // Trace: with active cloud access and a live session connection, the app returns
                // to the previous destination; if either is missing, MainActivity starts and
                // finishAffinity closes this task's activities.
                if (CloudAccount.hasActiveAccess() && isConnected) {
                    fragment.findNavController().navigateUp()
                } else {
                    fragment.activity?.let {
                        MainActivity.start(it, true)
                        ActivityCompat.finishAffinity(it)
                    }
                }
            }
        })
    }

    private fun showPreviewVideo(fragment: ParentStationFragment) {
        // The video preview goes into the same container on top of the baby preview. Because it is
        // on the back stack, both the back key and the BACK event remove it with a fade. It
        // depends on onCreateView having created previewVideoFragment.
        fragment.childFragmentManager
            .beginTransaction()
            .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
            .add(R.id.fragmentPreviewContainer, fragment.previewVideoFragment!!, "videoPreview")
            .addToBackStack(null)
            .commit()
    }

    /** The video preview while it is added over the baby preview, else the baby preview. */
    private fun previewOnTop(): PSPreviewBabyFragment? = previewVideoFragment?.takeIf { it.isAdded } ?: previewBabyFragment

    private fun showActivityLog(fragment: ParentStationFragment) {
        // On tablets the log opens as a dialog owned by the child fragment manager; on phones it
        // opens as a separate nav destination.
        if (AndroidUtils.isTablet()) {
            val fragmentManager = fragment.childFragmentManager
            val monitoringActivityLog = MonitoringActivityLogFragment()
            monitoringActivityLog.show(fragmentManager, null)
        } else {
            fragment.apply { findNavController().navigate(ParentStationFragmentDirections.actionParentStationFragmentToMonitoringActivityLogFragment()) }
        }
    }

    companion object {
        init {
            // Runs once when the class is first loaded, before any instance inflates views, so
            // vector drawables from resources work through AppCompat.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }
    }
}
