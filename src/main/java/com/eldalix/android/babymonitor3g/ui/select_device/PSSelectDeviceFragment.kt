/*
 * Shows the baby stations found by the shared discoverer as pages in a ViewPager2 and connects to
 * the one the user picks. onResume makes this fragment the discoverer's listener, marks the
 * discoverer running, seeds its station list and registers on the event bus, and onPause undoes
 * these steps, so the two calls must alternate. didUpdateDevices copies the discovered list into
 * the adapter on the UI thread and switches between the empty page and the pager. A
 * SelectDeviceEvent starts a connection that is guarded by isConnecting, and success resets the
 * shared ParentStationViewModel and navigates to the parent station screen.
 */
package com.eldalix.android.babymonitor3g.ui.select_device

import android.os.Bundle
import android.os.Handler
import androidx.navigation.fragment.findNavController
import com.eldalix.android.babymonitor3g.extensions.imageResource
import com.eldalix.android.babymonitor3g.extensions.setupToolbarNavigation
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.common.base.Preconditions
import com.rd.PageIndicatorView
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.DefaultValues
import com.eldalix.android.babymonitor3g.otto.busevent.SelectDeviceEvent
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.ParentStationViewModel
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.view.ButtonProgressView
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationToConnect
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationsDiscoverer
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationsDiscovererListener
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartMonitoringCallback
import com.eldalix.ttm.backend.app.video.VideoCondition
import com.eldalix.ttm.backend.comm.core.utils.Jid
import com.eldalix.ttm.backend.core.system.PlatformThreading
import de.hdodenhof.circleimageview.CircleImageView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pb.PbComm

/** Lets the parent station pick one of the discovered baby stations and connects to it. */
class PSSelectDeviceFragment : BaseConnectionToBabyStationFragment(R.layout.fragment_ps_select_device), BabyStationsDiscovererListener {

    /**
     * Set on the first accepted selection and cleared in both callback branches. While it is true,
     * further SelectDeviceEvents are ignored and onResume leaves the connecting view in place
     * instead of restoring the list.
     */
    private var isConnecting: Boolean = false

    private val handler = Handler()

    /**
     * Holds a tablet connection that is scheduled after the pager finishes scrolling. onPause
     * removes it from the handler without clearing it, and onResume posts it again, so a pause
     * during the delay postpones the connection instead of losing it. The runnable clears this
     * field itself when it runs.
     */
    private var pendingConnect: Runnable? = null

    private lateinit var stationPageAdapter: StationPageAdapter

    /**
     * Carries the visibility of the no-stations button from onSaveInstanceState to the next
     * onViewCreated. The value lives on the fragment instance, not in the Bundle.
     */
    private var noStationsShown: Boolean = false

    /**
     * Posted with a 5000 ms delay. The isAdded check is needed because the fragment may be
     * detached by then, and requireView would throw.
     */
    private val showNoStationsRunnable: Runnable = Runnable {
        if (isAdded) {
            val buttonNoStations: Button = requireView().findViewById(R.id.buttonNoStations)
            buttonNoStations.visibility = View.VISIBLE
        }
    }

    override fun onPause() {
        super.onPause()

        // Preconditions.checkState throws IllegalStateException if the discoverer is not running,
        // so onPause must follow a matching onResume. The discoverer stops first and is then
        // detached from the roster listeners and from this fragment.
        with(MyApp.babyStationsDiscoverer) {
            Preconditions.checkState(running)
            running = false
            BabyStationsDiscoverer.logger.fine("Stop!")
            roster.listeners.removeListener(this)
            setDiscovererListener(null)
        }

        BusProvider.bus.unregister(this)

        // The timer and any pending connection are removed so nothing fires while paused.
        // pendingConnect keeps its value so onResume can post it again.
        cancelNoStationsTimer()
        pendingConnect?.let { handler.removeCallbacks(it) }
    }

    override fun onResume() {
        super.onResume()

        // The listener is set before the list is seeded so that the dispatched
        // notifyDevicesUpdated reaches this fragment. Its counterpart in onPause is
        // setDiscovererListener(null).
        MyApp.babyStationsDiscoverer.setDiscovererListener(this)

        with(MyApp.babyStationsDiscoverer) {
            BabyStationsDiscoverer.logger.fine("Start!")
            Preconditions.checkState(!running)
            running = true

            // The list is rebuilt from the roster's current sender devices. The notification is
            // dispatched rather than called directly, so the adapter is filled later through
            // didUpdateDevices.
            stationsToConnect = createStationsToConnect(roster.getSenderDevices())
            PlatformThreading.dispatch { notifyDevicesUpdated() }
            roster.listeners.addListener(this)
        }

        BusProvider.bus.register(this)

        // While a connection is in progress, the connecting view set up by connectToBabyStation
        // stays visible after a pause and resume.
        if (!isConnecting) {
            requireView().findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
            requireView().findViewById<ViewFlipper>(R.id.viewFlipper).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.connectingView).visibility = View.GONE
        }
        // Resumes a connection that was interrupted by onPause, again after 300 ms.
        pendingConnect?.let { handler.postDelayed(it, 300) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        val buttonNoStations: Button? = view?.findViewById(R.id.buttonNoStations)
        // True only when the button exists and is VISIBLE. A missing view, INVISIBLE or GONE all
        // give false.
        noStationsShown = buttonNoStations != null && buttonNoStations.visibility == View.VISIBLE
    }

    /**
     * Delivered on the main thread while the fragment is between onResume and onPause, because it
     * is registered on the bus only in that window. Only the first selection is acted on until the
     * connection attempt ends.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectedDevice(event: SelectDeviceEvent) {
        val station: BabyStationToConnect = event.station

        if (!isConnecting) {
            isConnecting = true

            // on tablets scroll to selected page and than start connection
            if (AndroidUtils.isTablet()) {
                val deviceJid: Jid = station.device.jid

                // On tablets the station on the current page is compared with the selected one by
                // jid. If they differ, the pager scrolls first and the connection starts once
                // scrolling stops.
                val currentBabyStation = stationPageAdapter.items[requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem]

                if (currentBabyStation.device.jid != deviceJid) {
                    val newStationIndex =
                        stationPageAdapter.items.indexOfFirst { it.device.jid == deviceJid }

                    // indexOfFirst returns -1 when the selected station is not in the adapter's
                    // copy of the list. In that case a plain Exception is thrown.
                    if (newStationIndex == -1) {
                        throw Exception("Item not found.")
                    }

                    // A one-shot callback that is registered before setCurrentItem so that it sees
                    // the scroll's idle state. When idle, it unregisters itself and schedules the
                    // connection 300 ms later through pendingConnect. For example, if the pager is
                    // on page 0 and the station is at index 2, the pager smooth-scrolls to 2, goes
                    // idle, and then connects.
                    requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                            // nothing on purpose
                        }

                        override fun onPageSelected(position: Int) {
                            // nothing on purpose
                        }

                        override fun onPageScrollStateChanged(state: Int) {
                            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                                requireView().findViewById<ViewPager2>(R.id.viewPager).unregisterOnPageChangeCallback(this)
                                val connect = Runnable {
                                    pendingConnect = null
                                    connectToBabyStation(station)
                                }
                                pendingConnect = connect
                                handler.postDelayed(connect, 300)
                            }
                        }
                    })

                    requireView().findViewById<View>(R.id.connectingView).findViewById<ButtonProgressView>(R.id.btnConnect).findViewById<MaterialButton>(R.id.button).setRippleColorResource(R.color.parent_station_primary)
                    requireView().findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(newStationIndex, true)
                } else {
                    connectToBabyStation(station)
                }
            }
            // on phones start connection immediately
            else {
                connectToBabyStation(station)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Show side page on tablets.
        if (AndroidUtils.isTablet()) {
            // Turning off padding clipping lets the neighbouring pages draw into the padding, so
            // the side pages stay visible on tablets.
            requireView().findViewById<ViewPager2>(R.id.viewPager).let {
                it.clipToPadding = false
            }
        }

        // Toolbar navigation stops the parent station and closes the activity
        setupToolbarNavigation(requireView().findViewById<Toolbar>(R.id.toolbar), View.OnClickListener {
            MonitorService.dismissParentStation()
            activity?.finish()
        })

        // Keeps up to four pages on each side of the current one built and attached.
        requireView().findViewById<ViewPager2>(R.id.viewPager).offscreenPageLimit = 4
        stationPageAdapter = StationPageAdapter(this.layoutInflater)
        requireView().findViewById<ViewPager2>(R.id.viewPager).adapter = stationPageAdapter

        // Keeps the page indicator's selected dot in step with the pager.
        requireView().findViewById<ViewPager2>(R.id.viewPager).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                requireView().findViewById<PageIndicatorView>(R.id.indicator).setSelected(position)
            }
        })

        // Restores the state saved in noStationsShown. Without it, the button would start GONE
        // after every view recreation.
        requireView().findViewById<Button>(R.id.buttonNoStations).visibility = if (noStationsShown) {
            View.VISIBLE
        } else {
            View.GONE
        }

        requireView().findViewById<Button>(R.id.buttonNoStations).setOnClickListener {
            showNoStationFound()
        }
    }

    /**
     * The discoverer may call this from any thread, so all work is posted to the UI thread. If the
     * activity is null, the update is dropped. A null index in either list throws on the !!
     * operator. The final notifyDataSetChanged rebinds every page regardless of the indexes.
     */
    override fun didUpdateDevices(
        discoverer: BabyStationsDiscoverer,
        addedIndexes: ArrayList<Int?>,
        removedIndexes: ArrayList<Int?>,
    ) {
        // The adapter gets its own copy of the list, taken and announced on the UI thread.
        activity?.runOnUiThread {
            stationPageAdapter.items = ArrayList(discoverer.stationsToConnect)
            addedIndexes.forEach { stationPageAdapter.notifyItemInserted(it!!) }
            removedIndexes.forEach { stationPageAdapter.notifyItemRemoved(it!!) }
            stationPageAdapter.notifyDataSetChanged()

            // The adapter is updated even when the fragment is detached, but view changes happen
            // only while it is added.
            if (!isAdded) {
                return@runOnUiThread
            }
            // show 'no stations' message if no stations for 5 seconds
            if (stationPageAdapter.itemCount == 0) {
                if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 1) {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).showPrevious()
                }

                cancelNoStationsTimer()
                handler.postDelayed(showNoStationsRunnable, 5000)
            } else {
                // A single station hides the indicator with INVISIBLE, so it keeps its layout
                // space. Two or more stations show it.
                if (stationPageAdapter.itemCount == 1) {
                    requireView().findViewById<PageIndicatorView>(R.id.indicator).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<PageIndicatorView>(R.id.indicator).visibility = View.VISIBLE
                }

                requireView().findViewById<PageIndicatorView>(R.id.indicator).count = stationPageAdapter.itemCount
                cancelNoStationsTimer()
                // Child 1 of the flipper holds the pager. showNext moves from the empty state to
                // it only when the empty state is showing.
                if (requireView().findViewById<ViewFlipper>(R.id.viewFlipper).displayedChild == 0) {
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).showNext()
                }
                requireView().findViewById<Button>(R.id.buttonNoStations).visibility = View.INVISIBLE
                requireView().findViewById<PageIndicatorView>(R.id.indicator).setSelected(requireView().findViewById<ViewPager2>(R.id.viewPager).currentItem)
            }
        }
    }

    /**
     * Hides the toolbar and list and fills the connecting view with the station's name. An own
     * device shows its avatar, and another family's device shows its family name. After the
     * progress indicator starts, the two-argument connectToBabyStation overload runs with the
     * callback below.
     */
    private fun connectToBabyStation(station: BabyStationToConnect) {
        requireView().findViewById<View>(R.id.toolbar).visibility = View.GONE
        requireView().findViewById<ViewFlipper>(R.id.viewFlipper).visibility = View.GONE
        requireView().findViewById<View>(R.id.connectingView).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.connectingView).findViewById<ButtonProgressView>(R.id.btnConnect).setTitle(getString(R.string.button_connect))
        requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.tvDeviceName)
            .text = station.device.name

        // For the user's own device the family name is hidden. The avatar name and image appear
        // when an avatar exists, and the default avatar is used otherwise.
        if (station.device.isMyDevice) {
            requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.tvFamilyName).visibility =
                View.GONE
            if (station.avatar != null) {
                requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.avatarName).visibility =
                    View.VISIBLE
                requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.avatarName)
                    .text = station.avatar!!.name
                // The avatar image is loaded only when profileImageName is non-null and non-empty.
                // An empty name falls back to the default avatar.
                if (station.avatar!!.profileImageName != null && station.avatar!!.profileImageName.isNotEmpty()) {
                    val image = station.avatar!!.imageResource()
                    image.loadImageInto(
                        requireView().findViewById<View>(R.id.connectingView).findViewById<CircleImageView>(R.id.avatarImage))
                } else {
                    requireView().findViewById<View>(R.id.connectingView).findViewById<CircleImageView>(R.id.avatarImage)
                        .setImageDrawable(DefaultValues.getDefaultAvatar())
                }
            } else {
                requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.avatarName).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.connectingView).findViewById<CircleImageView>(R.id.avatarImage)
                    .setImageDrawable(DefaultValues.getDefaultAvatar())
            }
            requireView().findViewById<View>(R.id.connectingView).findViewById<ImageView>(R.id.avatarSpinner).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.connectingView).findViewById<LinearLayout>(R.id.avatarSpinnerLayout).visibility =
                View.VISIBLE
        } else {
            // For a device of another family the avatar row is hidden, the default image is shown,
            // and the family name appears only when it is not null.
            requireView().findViewById<View>(R.id.connectingView).findViewById<LinearLayout>(R.id.avatarSpinnerLayout).visibility =
                View.GONE
            requireView().findViewById<View>(R.id.connectingView).findViewById<CircleImageView>(R.id.avatarImage)
                .setImageDrawable(DefaultValues.getDefaultAvatar())

            if (station.device.familyName != null) {
                requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.tvFamilyName).text =
                    station.device.familyName
                requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.tvFamilyName).visibility =
                    View.VISIBLE
            } else {
                requireView().findViewById<View>(R.id.connectingView).findViewById<TextView>(R.id.tvFamilyName).visibility =
                    View.GONE
            }
        }
        requireView().findViewById<View>(R.id.connectingView).findViewById<ButtonProgressView>(R.id.btnConnect).showProgress()

        connectToBabyStation(station, object : StartMonitoringCallback {
            override fun onMonitoringStarted(s: ParentToBabySession) {
                // The flag is cleared first, so the fragment accepts a new selection if it is
                // shown again.
                isConnecting = false

                this@PSSelectDeviceFragment.findNavController().popBackStack()

                // prepare view model for monitoring
                with(activityViewModels<ParentStationViewModel>().value) {
                    videoRunning.value = false
                    noiseDetected.value = false
                    videoCondition.value = VideoCondition.OK
                    muted.value = false
                    buttonEvents.value = null
                    menuButtonEvents.value = null
                }

                this@PSSelectDeviceFragment.findNavController()
                    .navigate(ActionOnlyNavDirections(R.id.action_PSSelectDeviceFragment_to_parentStationFragment))
            }

            override fun onMonitoringStartFailed(
                b: BabyStationToConnect,
                startMonitoringError: StartMonitoringCallback.StartMonitoringError,
                remoteError: PbComm.RemoteError?,
            ) {
                // The flag is cleared before the UI work is posted, so a later selection is
                // accepted even if the view is already gone.
                isConnecting = false

                activity?.runOnUiThread {

                    if (!isAdded) {
                        return@runOnUiThread
                    }

                    // The indicator is shown again only for more than one station, which matches
                    // the rule in didUpdateDevices.
                    if (stationPageAdapter.itemCount > 1) {
                        requireView().findViewById<PageIndicatorView>(R.id.indicator).visibility = View.VISIBLE
                    }
                    requireView().findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.connectingView).findViewById<ButtonProgressView>(R.id.btnConnect).hideProgress()
                    requireView().findViewById<View>(R.id.connectingView).visibility = View.GONE
                    requireView().findViewById<ViewFlipper>(R.id.viewFlipper).visibility = View.VISIBLE

                    // REMOTE_ERROR shows the generic failure dialog. NO_AUDIO_AVAILABLE and
                    // TIMEOUT share the connection-failed texts, and NO_FREE_TIME shows a
                    // trial-over dialog.
                    when (startMonitoringError) {
                        StartMonitoringCallback.StartMonitoringError.REMOTE_ERROR ->
                            CommonDialog.showFailureDialog(requireActivity())
                        StartMonitoringCallback.StartMonitoringError.NO_AUDIO_AVAILABLE,
                        StartMonitoringCallback.StartMonitoringError.TIMEOUT,
                            -> CommonDialog.showFailureDialog(requireActivity(),
                            title = getString(R.string.ps_connection_failed_dialog_title),
                            message = getString(R.string.ps_connection_failed_dialog_message))
                        StartMonitoringCallback.StartMonitoringError.NO_FREE_TIME -> {
                            // Uses the station whose connection failed.
                            val item = b


                            // A null family name, or one equal to the logged-in account's family
                            // name, gives the own-device message. Any other name fills the
                            // other-family message. For example, device family "A" with logged-in
                            // family "B" produces trial_over_dialog_message formatted with "A".
                            // With no logged-in account, a non-null family name never matches, so
                            // the other-family message is used.
                            val dialogMessage =
                                if (item.device.familyName != null) {
                                    if (item.device.familyName == CloudAccount.getLoggedInAccount()
                                            ?.familyName) {
                                        // this is our device
                                        getString(R.string.trial_over_no_family_dialog_message)
                                    } else {
                                        // device of another family
                                        getString(R.string.trial_over_dialog_message,
                                            item.device.familyName)
                                    }
                                } else {
                                    // no family name = this is our device
                                    getString(R.string.trial_over_no_family_dialog_message)
                                }

                            CommonDialog.showFailureDialog(requireActivity(),
                                title = getString(R.string.trial_over_dialog_title),
                                message = dialogMessage)
                        }
                    }
                }
            }
        })
    }

    /**
     * Removes only the no-stations timer. pendingConnect is removed separately in onPause.
     */
    private fun cancelNoStationsTimer() {
        handler.removeCallbacks(showNoStationsRunnable)
    }

    /**
     * Reached from the no-stations button, which the 5 s timer reveals.
     */
    private fun showNoStationFound() {
        this.findNavController()
            .navigate(ActionOnlyNavDirections(R.id.action_PSSelectDeviceFragment_to_noStationFoundFragment))
    }

    /**
     * Back behaves like toolbar navigation: it stops the parent station, finishes the activity and
     * returns true.
     */
    override fun onBackPressed(): Boolean {
        MonitorService.dismissParentStation()
        activity?.finish()
        return true
    }

    /**
     * The orientation is locked to portrait on phones only. Tablets may rotate.
     */
    override fun isPortraitOnly(): Boolean {
        return AndroidUtils.isTablet() == false
    }

    companion object
}
