/*
 * Drives the start screen. On resume it registers for connection-start and account callbacks,
 * starts an XMPP connection if none is under way, and shows the "connecting" constraint layout
 * until the session is connected. Once connected, navigateByAppState chooses one of four paths:
 * the setup wizard, a purchase flow for subscribers without an email, restoring a saved parent
 * station, or revealing the main layout. The station buttons go through guardWithPremium first. On
 * the baby path, a BSPermissionFlow fragment is added, and its onFlowFinished callback creates and
 * starts the baby station. The listeners are removed in onPause, pairing each registration with
 * onResume.
 */
package com.eldalix.android.babymonitor3g.ui.main

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.common.base.Preconditions
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.BaseConnectedFragmentActivity
import com.eldalix.android.babymonitor3g.core.purchases.BillingManager
import com.eldalix.android.babymonitor3g.core.purchases.PurchaseFlow
import com.eldalix.android.babymonitor3g.extensions.setToolbarMenu
import com.eldalix.android.babymonitor3g.extensions.showDialogFragment
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.dialogs.PremiumDialogFragment
import com.eldalix.android.babymonitor3g.ui.main.permission_flow.BSPermissionFlow
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.UserFeedbackUtils
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.AppState
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountListener
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.RestoreParentStation
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

/**
 * The AppSession and CloudAccount callbacks reach the views only through
 * requireActivity().runOnUiThread.
 */
class MainFragment : BaseFragment(R.layout.main_fragment), AppSession.ConnectionStartCallback, BSPermissionFlow.Listener,
    CloudAccountListener {

    /**
     * Rebuilt on every navigation-icon click and kept here only so onStop can dismiss whichever
     * popup is showing.
     */
    private var popupMenu: MyDroppyMenuPopup? = null

    /**
     * Phones are held in portrait, while tablets may rotate.
     */
    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet()
    }

    /**
     * Runs only once the session reports it is connected, either from onResume or from
     * connected(). The branches are checked in order, so the wizard reset wins over the purchase
     * and restore paths.
     */
    private fun navigateByAppState() {
        if (AppState.shouldResetAppState()) {
            (activity as BaseConnectedFragmentActivity).showWizard(true)

            // The delayed swap to the main layout is skipped if the fragment is no longer resumed
            // a second later, so no view work happens after it has left the foreground.
            Handler().postDelayed({
                if (isResumed) {
                    animateMainLayout(R.layout.main_fragment, false)
                    updateUpgradeButton()
                }
            }, 1000)
        } else if (CloudAccount.isSubscribed() && (CloudAccount.getLoggedInAccount()?.hasEmail() != true)) {
            animateMainLayout(R.layout.main_fragment, true)

            // This fragment is registered as the purchase screen, and the flow is started in its
            // after-redeem-code mode.
            PurchaseFlow().apply {
                addPurchaseScreen(this@MainFragment)
                startFlowAfterRedeemCode(true)
            }
        } else {
            // The main layout is never revealed here. Navigation goes straight to the parent
            // station with an enter animation of 0 and an argument of true, unlike the false
            // passed by the parent-station button.
            if (RestoreParentStation.hasSavedState()) {
                val navOptions = NavOptions.Builder().setEnterAnim(0).build()
                findNavController().navigate(
                    MainFragmentDirections.ActionMainFragmentToParentStationActivity(true),
                    navOptions
                )
            } else {
                animateMainLayout(R.layout.main_fragment, true)
                updateUpgradeButton()
            }
        }
    }

    /**
     * Only non-subscribers see the upgrade button. Clicking it opens the subscription screen and
     * logs the banner click with the source "main".
     */
    private fun updateUpgradeButton() {
        val shouldDisplayUpgradeButton = !CloudAccount.isSubscribed()
        if (shouldDisplayUpgradeButton) {
            requireView().findViewById<Button>(R.id.btnUpgrade).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    findNavController().navigate(MainFragmentDirections.toSubscriptionFragment())
                    AnalyticsEventLogger.getInstance().logPremiumBannerClicked("main")
                }
            }
        } else {
            requireView().findViewById<Button>(R.id.btnUpgrade).apply {
                visibility = View.GONE
            }
        }
    }

    /**
     * Called by BSPermissionFlow when it finishes. Audio routing is started before the station
     * exists. The station is stored and the state set to BabyStation before monitoring starts and
     * navigation happens.
     */
    override fun onFlowFinished() {
        MonitorService.startAudioRouting()
        // Prepare a new baby station; no other station may exist at this point
        val stationStateManager = StationStateManager.getInstance()
        StationStateManager.logger.fine("prepareBabyStation")
        // Throws IllegalStateException if a baby or parent station is already set, or if appState
        // is not None. A second finish without clearing the manager fails here instead of
        // replacing a running station.
        Preconditions.checkState(
            stationStateManager.babyStation == null && stationStateManager.parentStation == null
                    && stationStateManager.appState == StationStateManager.AppStationState.None,
            "No station has to exists before preparing new station"
        )
        stationStateManager.babyStation = BabyStation()
        stationStateManager.appState = StationStateManager.AppStationState.BabyStation
        StationStateManager.getInstance().babyStation.startMonitoring()
        findNavController().navigate(
            ActionOnlyNavDirections(R.id.action_mainFragment_to_babyStationActivity)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity!!.window.addFlags(
            WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        )

        // The menu icon is tinted before it is given to the toolbar below.
        val iconDrawable = context!!.getDrawable(R.drawable.ic_menu)
        iconDrawable?.setTint(ContextCompat.getColor(context!!, R.color.black_54))

        requireView().findViewById<Toolbar>(R.id.myToolbar).apply {
            navigationIcon = iconDrawable
            navigationContentDescription = getString(R.string.menu_title)

            // Each click builds a fresh popup anchored to the toolbar's navigation button, which
            // is located by searching for its content description.
            setNavigationOnClickListener {
                val currentActivity = this@MainFragment.activity!!
                val mainToolbar = requireView().findViewById<Toolbar>(R.id.myToolbar)
                // Save current content description
                val currentDescription = mainToolbar.navigationContentDescription

                // With an empty description there is nothing to match. A temporary
                // "navigationIcon" text is set so that findViewsWithText can locate the button.
                val searchFor = if (TextUtils.isEmpty(mainToolbar.navigationContentDescription)) {
                    "navigationIcon"
                } else {
                    mainToolbar.navigationContentDescription
                }

                mainToolbar.navigationContentDescription = searchFor
                val potentialViews = arrayListOf<View>()

                // Find the view with the contentDescription and add into potentialViews
                mainToolbar.findViewsWithText(potentialViews, searchFor, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)

                // Restore the content description
                if (TextUtils.isEmpty(currentDescription))
                    // The description is reset only when it was empty before. Otherwise searchFor
                    // was the original text, so nothing changed.
                    mainToolbar.navigationContentDescription = null

                // Toolbar#mNavButtonView is private, but we have this hack...
                popupMenu = MyDroppyMenuPopup.MyBuilder(currentActivity, potentialViews.firstOrNull()!!).apply {
                    // The ids 1 to 4 here must match the cases in basicItemListener. Item 1,
                    // Premium, is added only for non-subscribers.
                    if (!CloudAccount.isSubscribed()) {
                        addItemWithIcon(1, getString(R.string.premium_title), R.drawable.ic_my_account_premium_star)
                    }

                    addItemWithIcon(2, getString(R.string.pair_new_device_button), R.drawable.ic_action_pair_new)

                    addItemWithIcon(3, getString(R.string.settings), R.drawable.ic_action_settings)

                    addItemWithIcon(4, getString(R.string.button_help), R.drawable.ic_settings_help)

                    // The second lambda argument is ignored. Dispatch uses only the item id given
                    // in addItemWithIcon.
                    basicItemListener = { id, _ ->
                        when (id) {
                            1 -> {
                                findNavController().navigate(MainFragmentDirections.toSubscriptionFragment())
                                AnalyticsEventLogger.getInstance().logPremiumBannerClicked("main_menu")
                            }
                            3 -> {
                                findNavController().navigate(
                                    ActionOnlyNavDirections(R.id.action_mainFragment_to_mainSettingsFragment)
                                )
                            }

                            4 -> {
                                findNavController().navigate(
                                    ActionOnlyNavDirections(R.id.action_mainFragment_to_faqTopicsListFragment)
                                )
                                AnalyticsEventLogger.getInstance().inbound.logEvent("main_menu_help", null)
                            }
                            // Opens the wizard with false, while the reset path in
                            // navigateByAppState passes true.
                            2 -> {
                                (this@MainFragment.activity as BaseConnectedFragmentActivity).showWizard(false)
                                AnalyticsEventLogger.getInstance().inbound.logEvent("main_menu_add_device", null)
                            }
                        }
                    }
                    // Both popup offsets are 12 dp, converted to pixels for the current screen
                    // density.
                    xOffset = AndroidUtils.dpToPx(12f)
                    yOffset = AndroidUtils.dpToPx(12f)
                }.build().apply {
                    setDisplayMode(PSDisplayMode.NORMAL)
                    show()
                }
            }
        }.also {
            // Only the activity-log item is handled here. Any other id falls back to
            // super.onOptionsItemSelected.
            setToolbarMenu(it, R.menu.menu_main_fragment, Toolbar.OnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.activityLog -> {
                        findNavController().navigate(
                            ActionOnlyNavDirections(R.id.action_mainFragment_to_activityLogDetailFragment)
                        )
                        AnalyticsEventLogger.getInstance().inbound.logEvent("main_activity_log", null)
                        true
                    }

                    else -> super.onOptionsItemSelected(item)
                }
            })
        }

        requireView().findViewById<Button>(R.id.btnBabyStation).setOnClickListener {
            guardWithPremium {
                // An existing flow is looked up by its tag and reused. The isAdded check keeps a
                // repeated tap from adding the same instance again.
                val permissionFlow = (childFragmentManager.findFragmentByTag("BSPermissionFlow") as? BSPermissionFlow)
                    ?: BSPermissionFlow()
                if (!permissionFlow.isAdded) {
                    // The flow is added without a container view. Its result returns through
                    // onFlowFinished, since this fragment is its listener.
                    childFragmentManager
                        .beginTransaction()
                        .add(permissionFlow, "BSPermissionFlow")
                        .commit()
                }
            }
        }

        requireView().findViewById<Button>(R.id.btnParentStation).setOnClickListener {
            guardWithPremium {
                // Navigation happens only while mainFragment is the current destination. After a
                // first tap has already navigated away, navigate would throw
                // IllegalArgumentException because the action is unknown from the new destination.
                if (findNavController().currentDestination?.id == R.id.mainFragment) {
                    findNavController().navigate(
                        MainFragmentDirections.ActionMainFragmentToParentStationActivity(false)
                    )
                }
            }
        }

        // The feedback button is wired only when remote config is enabled. Otherwise it is hidden.
        if (TTMonitorApp.getInstance().monitorConfiguration.remoteConfigEnabled) {
            requireView().findViewById<Button>(R.id.btnFeedback).setOnClickListener {
                val title = getString(R.string.send_feedback_mail_title)
                // The subject, version info and recipient are built before the null check on
                // context. Only the intent launch is skipped when context is null.
                val feedbackInfo = UserFeedbackUtils.buildFeedbackEmailInfo(context, title)
                context?.let { context ->
                    UserFeedbackUtils.sendComposeMailIntent(context,
                            feedbackInfo.subject,
                            feedbackInfo.versionInfo,
                            feedbackInfo.emailTo,
                            title
                    )
                }
            }
        }
        else {
            requireView().findViewById<Button>(R.id.btnFeedback).visibility = View.GONE
        }
    }

    /**
     * Undoes both registrations made in onResume, so no connection or account callback targets a
     * paused fragment.
     */
    override fun onPause() {
        super.onPause()
        CloudAccount.listeners.removeListener(this)
        AppSession.getInstance().startCallbacks.removeListener(this)
    }

    override fun onResume() {
        super.onResume()
        CloudAccount.listeners.addListener(this)
        // Registering in startCallbacks must come before the connect below. The precondition that
        // follows depends on at least one listener being present.
        var appSession = AppSession.getInstance()
        appSession.startCallbacks.addListener(this)
        if (appSession.connectionState == XmppConnection.XmppConnectionState.DISCONNECTED) {
            // A connect is started only when the session is not already connecting and both
            // connection-state views report DISCONNECTED. In every case the connecting layout is
            // shown while waiting for connected().
            if (!appSession.connecting && appSession.xmppClient.connection.state == XmppConnection.XmppConnectionState.DISCONNECTED) {
                val startCallbacks = appSession.startCallbacks
                // The emptiness check is done while holding a lock on the listener collection.
                // Since this fragment was just added, an empty set makes checkState throw.
                val noCallbacks = synchronized(startCallbacks) { startCallbacks.listeners.isEmpty() }
                Preconditions.checkState(!noCallbacks, "ConnectionStartListener is not set!")
                appSession.connect()
            }
            animateMainLayout(R.layout.main_fragment_connecting, true)
        } else if (appSession.isConnected) {
            navigateByAppState()
        } else {
            // Any state that is neither disconnected nor connected, such as a connection in
            // progress, shows the connecting layout and relies on connected() to continue.
            animateMainLayout(R.layout.main_fragment_connecting, true)
        }
    }

    override fun connected() {
        requireActivity().runOnUiThread { navigateByAppState() }
    }

    /**
     * The button is refreshed only when connected, because the main layout that holds it is
     * revealed only after connection.
     */
    override fun onAccountChanged() {
        if (AppSession.getInstance().isConnected) {
            requireActivity().runOnUiThread {
                updateUpgradeButton()
            }
        }
    }

    /**
     * Any connection error leads to the not-connected screen. The error value is used only in the
     * local message string.
     */
    override fun connectionFailed(error: AppSession.ConnectionError) {
        val message = "connectionFailed $error"
        requireActivity().runOnUiThread {
            findNavController().navigate(MainFragmentDirections.globalToNotConnectedFragment())
        }
    }

    /**
     * Dismisses the menu popup if one was built, so it does not outlive the visible fragment.
     */
    override fun onStop() {
        super.onStop()
        popupMenu?.dismiss(false)
    }

    /**
     * Handles only the primary button of the dialog tagged "PremiumDialogFragment". It opens the
     * subscription screen and logs the source "monitoring_ended".
     */
    override fun onDialogFinished(tag: String, buttonId: Int) {
        if (tag == "PremiumDialogFragment" && buttonId == com.eldalix.android.barkio.R.id.dialogPrimaryButton) {
            findNavController().navigate(MainFragmentDirections.toSubscriptionFragment())
            AnalyticsEventLogger.getInstance().logPremiumBannerClicked("monitoring_ended")
        }
    }

    /**
     * The constraints for mainLayout are copied from the given layout file. For example,
     * main_fragment_connecting gives the connecting arrangement, and main_fragment gives the full
     * menu.
     */
    private fun animateMainLayout(@LayoutRes layoutRes: Int, animate: Boolean) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(context, layoutRes)
        constraintSet.applyTo(requireView().findViewById<ConstraintLayout>(R.id.mainLayout))

        val changeBounds: Transition = ChangeBounds()
        changeBounds.interpolator = FastOutSlowInInterpolator()
        // When animate is false, no transition is begun. The delayed swap after the wizard passes
        // false here.
        if (animate) {
            TransitionManager.beginDelayedTransition(requireView().findViewById<ConstraintLayout>(R.id.mainLayout), changeBounds)
        }
    }

    companion object {

        /**
         * The checks run in order. With 0 paired devices only the warning dialog appears, even
         * when access is also missing. Without active access, the premium dialog offers the trial
         * variant if the last product is eligible. Only when both checks pass does ifCanProceed
         * run.
         */
        private fun MainFragment.guardWithPremium(ifCanProceed: () -> Unit) {
            if (AppSession.getInstance().roster.devices.size == 0) {
                CommonDialog.showIconDialog(
                    requireActivity(),
                    getString(R.string.no_paired_devices_dialog_title),
                    getString(R.string.no_paired_devices_dialog_message),
                    icon = R.drawable.ic_dialog_warning_circled
                )
            } else if (!CloudAccount.hasActiveAccess()) {
                val type = if (BillingManager.instance.isLastProductEligible()) {
                    PremiumDialogFragment.Type.UPGRADE_OFFER_WITH_TRIAL
                } else {
                    PremiumDialogFragment.Type.UPGRADE_OFFER
                }
                val premiumDialog = PremiumDialogFragment.newInstance(type)
                showDialogFragment(childFragmentManager, premiumDialog, true)
            } else {
                ifCanProceed()
            }
        }
    }
}
