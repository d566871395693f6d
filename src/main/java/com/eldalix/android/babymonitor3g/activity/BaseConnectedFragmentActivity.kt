/*
 * Shared base for the connected screens: it ties the activity lifecycle to the app session's
 * connection callbacks and to the event bus, shows or clears one connection-lost dialog, and
 * routes pairing events into one tagged wizard dialog. Session listeners are added in onStart and
 * removed in onStop, while bus subscriptions are live only between onResume and onPause. A pairing
 * request still pending in MonitorAppEventObserver is replayed on resume. Both dialogs are looked
 * up by fixed tags before a new one is created, so repeated triggers reuse one instance.
 */
package com.eldalix.android.babymonitor3g.activity

import android.os.Bundle
import androidx.navigation.Navigation
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.events.MonitorAppEventObserver
import com.eldalix.android.babymonitor3g.core.pairing.DevicePairingDialogHelper
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.dialogs.ConnectionLostDialogFragment
import com.eldalix.android.babymonitor3g.ui.main.MainFragmentDirections
import com.eldalix.android.babymonitor3g.ui.wizard.WizardMainFragment
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection.XmppConnectionState
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class BaseConnectedFragmentActivity : BaseFragmentActivity() , AppSession.ConnectionStartCallback {

    /**
     * Created in onCreate and used by the bus handlers and onDestroy; being lateinit, any use
     * before onCreate throws.
     */
    private lateinit var mDevicePairingDialogHelper: DevicePairingDialogHelper


    companion object {
        private const val WIZARD_FRAGMENT = "wizardMainFragment"
        private const val CONNECTION_LOST_TAG = "fragment_tag_connection_lost"

        /**
         * Tests MonitorService.isStationReady, not isRunning, so connection-lost UI is held back
         * only once the station is ready; returnToMainScreen uses isRunning instead.
         */
        private fun BaseConnectedFragmentActivity.isMonitorRunning(): Boolean {
            return MonitorService.isStationReady
        }
    }

    private val connectionListener: AppSession.ConnectionStateListener = object : AppSession.ConnectionStateListener {
        override fun connectionTemporallyLost() {
            if (!isMonitorRunning()) {
                showConnectionLostDialog()
            }
        }

        override fun connectionRestored() {
            dismissConnectionLostDialog()
        }

        override fun reconnecting() {
        }

        // When the station is not ready, jumps to the main fragment through the global action and
        // dismisses any wizard found under the wizard tag.
        fun connectionEnded() {
            if (!isMonitorRunning()) {
                Navigation.findNavController(this@BaseConnectedFragmentActivity, R.id.nav_host_fragment).navigate(
                    MainFragmentDirections.globalToMainFragment())
                val wizardMainFragment : WizardMainFragment? = supportFragmentManager.findFragmentByTag(WIZARD_FRAGMENT) as? WizardMainFragment
                wizardMainFragment?.dismiss()
            }
        }
    }

    /**
     * Returns to MainActivity unless the monitor service is running and the session is not disconnected.
     *
     * @return true if returned to MainActivity and false otherwise.
     */
    fun  returnToMainScreen() : Boolean {

        // Example: service running and session CONNECTED gives false and the screen stays; service
        // stopped, or running but DISCONNECTED, falls through to fragment removal and the
        // MainActivity restart.
        if (MonitorService.isRunning) {
            val sessionManager = AppSession.getInstance()
            val stationIsRunning = sessionManager.connectionState != XmppConnectionState.DISCONNECTED
            if (stationIsRunning) {
                return false
            }
        }
        // GO to MainActivity
        val fragmentManager = supportFragmentManager
        // Removes every top-level fragment in one transaction before leaving. The transaction is
        // skipped when there are none. Called from onStart before super.onStart, where the fragment
        // manager of an activity back from the background is still stopped: it allows state loss.
        val fragments = fragmentManager.fragments
        if (fragments.isNotEmpty()) {
            fragmentManager.beginTransaction().run {
                fragments.forEach {
                    remove(it)
                }
                commitAllowingStateLoss()
            }
        }
        // Starts MainActivity without the trial-expired flag and finishes this one;
        // ParentStationActivity uses the true result to skip its restore navigation.
        MainActivity.start(this, false)
        finish()
        return true
    }

    private fun dismissConnectionLostDialog() {
        (supportFragmentManager.findFragmentByTag(CONNECTION_LOST_TAG) as ConnectionLostDialogFragment?)?.let {
            // Dismisses only when added, so a call with no dialog on screen does nothing.
            if (it.isAdded) {
                it.dismiss()
            }
        }
    }

    private fun showConnectionLostDialog() {
        val dialog = supportFragmentManager.findFragmentByTag(CONNECTION_LOST_TAG) as ConnectionLostDialogFragment?
            ?: ConnectionLostDialogFragment()
        // Reuses the tagged instance and shows it only if not yet added, so repeated loss signals
        // keep a single dialog.
        if (!dialog.isAdded) {
            dialog.show(supportFragmentManager,CONNECTION_LOST_TAG)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDevicePairingDialogHelper = DevicePairingDialogHelper(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The pairing dialog is closed after super.onDestroy has run.
        mDevicePairingDialogHelper.dismissPairingDialog()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewParingRequest(event : MonitorAppEventObserver.PairingRequest) {
        // Sets the shared autoRejectRequests flag before the helper shows the pairing dialog.
        MonitorAppEventObserver.autoRejectRequests = true
        mDevicePairingDialogHelper.onPairingEvent(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNewParingRequestNewFamily(event : MonitorAppEventObserver.PairingRequestCreateNewFamily) {
        MonitorAppEventObserver.autoRejectRequests = true
        // Clearing the stored plain request means onResume will not replay it over the wizard.
        MonitorAppEventObserver.pendingPairingRequest = null
        mDevicePairingDialogHelper.dismissPairingDialog()
        // An existing wizard is switched to its third-device page; a new one starts there through
        // PAIR_THIRD_DEVICE.
        var wizard = supportFragmentManager.findFragmentByTag(WIZARD_FRAGMENT) as WizardMainFragment?
        if (wizard == null) {
            wizard = WizardMainFragment.newInstance(WizardMainFragment.StartScreen.PAIR_THIRD_DEVICE)
        } else {
            wizard.showFragment(wizard.mPairThirdDeviceFragment, true)
        }
        // The event is stored in the shared pendingCreateFamilyRequest before the wizard is shown.
        MonitorAppEventObserver.pendingCreateFamilyRequest = event
        if (!wizard.isAdded) {
            // Only a wizard not yet added is shown, non-cancelable and with its back stack
            // cleared.
            wizard.isCancelable = false
            wizard.show(supportFragmentManager, WIZARD_FRAGMENT)
            wizard.clearBackStack()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onPairingSuccessful(event : MonitorAppEventObserver.PairingSuccessful) {
        MonitorAppEventObserver.pendingPairingRequest = null
        mDevicePairingDialogHelper.dismissPairingDialog()
        var wizard = supportFragmentManager.findFragmentByTag(WIZARD_FRAGMENT) as WizardMainFragment?
        if (wizard == null) {
            wizard = WizardMainFragment.newInstance(WizardMainFragment.StartScreen.CONGRATULATION)
            // The event is attached in both branches; only an existing wizard needs
            // showCongratulation, since a new one starts on CONGRATULATION. Unlike the other
            // wizard paths, the back stack is not cleared.
            wizard.pairingSuccessful = event
        } else {
            wizard.pairingSuccessful = event
            wizard.showCongratulation()
        }
        if (!wizard.isAdded) {
            wizard.isCancelable = false
            wizard.show(supportFragmentManager, WIZARD_FRAGMENT)
        }
    }


    public override fun onPause() {
        super.onPause()
        BusProvider.bus.unregister(this)
    }

    public override fun onResume() {
        super.onResume()
        BusProvider.bus.register(this)

        // Any screen other than MainActivity launches MainActivity when the service is not
        // running, without finishing itself.
        if (!MonitorService.isRunning && this !is MainActivity) {
            MainActivity.start(this, false)
        }

        MonitorAppEventObserver.pendingPairingRequest?.let {
            mDevicePairingDialogHelper.onPairingEvent(it)
        }
    }

    override fun onStart() {
        super.onStart()
        val sessionManager = AppSession.getInstance()
        val watchdog = sessionManager.xmppClient.connection.watchDog

        // The current state is read here because the listeners are only added below: disconnected
        // with the watchdog enabled shows the dialog unless the station is ready, and any other
        // state dismisses it.
        if (watchdog.connection.state == XmppConnectionState.DISCONNECTED && watchdog.enabled) {
            if (!isMonitorRunning()) {
                showConnectionLostDialog()
            }
        } else {
            dismissConnectionLostDialog()
        }

        // Added each onStart and removed in onStop, so callbacks reach only a started activity.
        sessionManager.startCallbacks.addListener(this)
        sessionManager.connectionStateListeners.addListener(connectionListener)
    }

    override fun onStop() {
        super.onStop()

        val sessionManager = AppSession.getInstance()
        sessionManager.connectionStateListeners.removeListener(connectionListener)
        sessionManager.startCallbacks.removeListener(this)
    }

    override fun connected() {
        dismissConnectionLostDialog()
    }

    /**
     * A failed start also dismisses the dialog; the error is not used.
     */
    override fun connectionFailed(error: AppSession.ConnectionError) {
        dismissConnectionLostDialog()
    }

    fun showWizard(welcome: Boolean) {
        var wizard = supportFragmentManager.findFragmentByTag(WIZARD_FRAGMENT) as WizardMainFragment?

        if (wizard == null) {
            // The start screen applies only to a new wizard; an existing one keeps its page and is
            // shown only if not yet added.
            wizard = WizardMainFragment.newInstance(if (welcome) WizardMainFragment.StartScreen.WELCOME else WizardMainFragment.StartScreen.NEAR_BY_DEVICES)
        }
        if (!wizard.isAdded) {
            wizard.isCancelable = false
            wizard.show(supportFragmentManager, WIZARD_FRAGMENT)
            wizard.clearBackStack()
        }
    }
}
