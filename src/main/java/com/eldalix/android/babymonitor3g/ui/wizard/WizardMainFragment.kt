/*
 * Runs a pairing wizard as a full-screen dialog that swaps child screens inside one container and
 * keeps them on a child back stack. Navigation is driven by sticky event-bus events: onWizardEvent
 * maps a step number to a screen or to a back action, and onNewFamilyCreateEvent answers a pending
 * family-creation request. The screen instances are looked up or created in onCreate, and the
 * first screen is pushed in onCreateView according to the StartScreen argument. Bus registration,
 * auto-pairing discovery and keep-screen-on are turned on in onResume and off in onPause. Back
 * presses go through handleBackPress, which dismisses the dialog when the first screen is popped.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment

import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.core.events.MonitorAppEventObserver
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.android.babymonitor3g.ui.wizard.newfamily.WizardGetFamilyNameEmailFragment
import com.eldalix.android.babymonitor3g.ui.wizard.newfamily.WizardPairThirdDeviceFragment
import com.eldalix.android.barkio.R
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

import java.util.HashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 Wizard main fragment
 */
class WizardMainFragment: DialogFragment(), DialogInterface.OnKeyListener {

    /**
     * Read by showCongratulation to pick the subtitle; when it is null, or its pairing type is
     * null, the congratulation screen keeps whatever subtitle it already had.
     */
    var pairingSuccessful: MonitorAppEventObserver.PairingSuccessful? = null
    /**
     * Views looked up by id, kept until the view is destroyed
     */
    private val viewCache = HashMap<Int, View?>()
    /**
     * Defaults to NEAR_BY_DEVICES and is replaced in onCreate from the arguments written by
     * newInstance; it also picks the window animation and whether analytics events are logged.
     */
    private var startScreen: StartScreen = StartScreen.NEAR_BY_DEVICES

    /**
     * Each screen field is assigned in onCreate, so reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWelcomeFragment: WizardWelcomeFragment
    private lateinit var mManualParingFragment: WizardManualParingFragment
    private lateinit var mAddDeviceBSReadCodeFragment: WizardAddDeviceBSReadCodeFragment
    private lateinit var mEnterCodeFragment: WizardEnterCodeFragment
    private lateinit var mAddDeviceCongratulationFragment: WizardCongratulationFragment
    private lateinit var mNearbyDevicesFragment: WizardNearbyDevicesFragment
    private lateinit var mConfirmPairingFragment: WizardConfirmPairingFragment
    private lateinit var mLogFamilyAccountFragment: WizardLoginWithFamilyAccountFragment
    private lateinit var mWizardPairingHowToDoItFragment: WizardPairingHowToDoItFragment
    lateinit var mPairThirdDeviceFragment: WizardPairThirdDeviceFragment

    private lateinit var mNewFamilyNameEmailFragment: WizardGetFamilyNameEmailFragment
    private lateinit var mFamilyAccountCreated: WizardCreateFamilyCongratulationsFragment

    /**
     * Fragment currently shown in the wizard container
     */
    private fun currentFragment(): Fragment? = childFragmentManager.findFragmentById(R.id.wizardContainer)

    /**
     * Pops every entry, because a null name with POP_BACK_STACK_INCLUSIVE matches all of them; the
     * isAdded check avoids touching the child manager of a detached fragment.
     */
    fun clearBackStack() {
        if(isAdded)
            childFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }

    /**
     * Shows the congratulation screen first and then sets its subtitle from pairingSuccessful, so
     * the subtitle applies to the instance just queued.
     */
    fun showCongratulation() {
        showFragment(mAddDeviceCongratulationFragment)
        pairingSuccessful?.let { event ->
            event.pairingType?.let {
                // branches follow the declaration order of the pairing type
                when(it.ordinal) {
                    0 -> mAddDeviceCongratulationFragment.setSubtitle(MyApp.getAppContext().getString(R.string.wizard_congratulation_ready_text))

                    1 -> {
                        val account = CloudAccount.getLoggedInAccount()
                        // Falls back to "--" when no account is logged in or its family name is
                        // null.
                        val familyName: String = account?.familyName ?: "--"

                        // The receiving flag picks between the two strings; note that branch 3
                        // uses them the other way round from branch 1.
                        if (event.receiving) {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_our_family_join, familyName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        } else {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_our_family_device_added,
                                    event.pairingDevice.deviceName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        }
                    }

                    2 -> {
                        val account = CloudAccount.getLoggedInAccount()
                        val familyName: String = account?.familyName ?: "--"

                        if (event.receiving) {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_our_family_join, familyName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        } else {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_family_created, familyName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        }
                    }

                    3 -> {
                        val account = CloudAccount.getLoggedInAccount()
                        val familyName: String = account?.familyName ?: "--"

                        if (event.receiving) {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_our_family_device_added,
                                    event.pairingDevice.deviceName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        } else {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_our_family_join, familyName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        }
                    }

                    4 -> {
                        val account = CloudAccount.getLoggedInAccount()
                        val familyName: String = account?.familyName ?: "--"

                        if (event.receiving) {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_family_created, familyName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        } else {
                            val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_our_family_join, familyName)
                            mAddDeviceCongratulationFragment.setSubtitle(text)
                        }
                    }

                    5 -> {
                        val family = event.pairingDevice.familyName
                        // Wraps a non-empty family name for the format string; for example "Smith"
                        // becomes " (Smith)", while null or "" adds nothing.
                        val familyNameFormatted = if (family != null && family.isNotEmpty()) " ($family)" else ""
                        val text = MyApp.getAppContext().getString(R.string.wizard_congratulation_text_devices_only,
                                event.pairingDevice.deviceName, familyNameFormatted)
                        mAddDeviceCongratulationFragment.setSubtitle(text)
                    }
                }

            }
        }

        // The completion event is logged only when the wizard was opened on the welcome screen.
        if(startScreen == StartScreen.WELCOME)
            AnalyticsEventLogger.getInstance().inbound.logEvent("wizard_complete", null)
    }

    /**
     * Returns true when the back press was consumed. When it returns false, the dialog's own back
     * handling runs.
     */
    fun handleBackPress():Boolean {
        val backStackCount = childFragmentManager.backStackEntryCount
        // On these end screens, back is consumed without navigating, so the user cannot step back
        // into a finished flow.
        if (currentFragment() is WizardWelcomeFragment ||
            currentFragment() is WizardCongratulationFragment ||
            currentFragment() is WizardCreateFamilyCongratulationsFragment) {
            return true
        }

        // The count is read before popping. For example, with a count of 3 the pop leaves 2, while
        // a count of 1 means the first screen is being removed, so the dialog is dismissed as
        // well.
        return if (backStackCount >= 1) {
            childFragmentManager.popBackStack()

            if (backStackCount == 1) dismiss()

            true
        }
        else false
    }

    /**
     * Looks the screen up by its simple class name, which is the tag showFragment uses, so an
     * instance restored after recreation is reused. Otherwise it creates one through the
     * no-argument constructor.
     */
    private fun findOrCreateFragment(c : Class<out Fragment>) : Fragment?
    {
        var fragment : Fragment? = childFragmentManager.findFragmentByTag(c.simpleName)
        if(fragment == null)
            // If creation fails, the error is printed and null is returned. The non-null casts in
            // onCreate then throw.
            try {
                fragment = c.newInstance()
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        return fragment
    }

    // region Event Bus events receivers

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onChangeSoftInputMode(softInputMode: WizardEvent.ChangeSoftInputMode)
    {
        // The event is sticky, so the last requested mode is also applied as soon as the bus is
        // registered in onResume.
        dialog?.window?.setSoftInputMode(softInputMode.softInputMode)
    }

    // endregion

    // region Fragment Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyMaterialTheme)

        // Drops any sticky WizardEvent left from an earlier wizard, so registering in onResume
        // does not replay an old navigation step.
        BusProvider.bus.removeStickyEvent(WizardEvent::class.java)

        val args = arguments
        if (args != null) {
            // newInstance always stores this key. A bundle without it makes the non-null cast
            // throw.
            startScreen =  args.getSerializable("fragmentToShowWhenOpened") as StartScreen
        }

        /// Setup fragments

        // Welcome screen
        mWelcomeFragment = findOrCreateFragment(WizardWelcomeFragment::class.java) as WizardWelcomeFragment

        // Pairing Screen
        mManualParingFragment = findOrCreateFragment(WizardManualParingFragment::class.java) as WizardManualParingFragment

        // Add device screen
        mAddDeviceBSReadCodeFragment = findOrCreateFragment(WizardAddDeviceBSReadCodeFragment::class.java) as WizardAddDeviceBSReadCodeFragment

        // Enter code from code screen
        mEnterCodeFragment = findOrCreateFragment(WizardEnterCodeFragment::class.java) as WizardEnterCodeFragment

        // Congratulation screen
        mAddDeviceCongratulationFragment = findOrCreateFragment(WizardCongratulationFragment::class.java) as WizardCongratulationFragment

        mNearbyDevicesFragment = findOrCreateFragment(WizardNearbyDevicesFragment::class.java) as WizardNearbyDevicesFragment
        mConfirmPairingFragment = findOrCreateFragment(WizardConfirmPairingFragment::class.java) as WizardConfirmPairingFragment
        // The result is not kept in a field; only the cast is checked.
        findOrCreateFragment(WizardPairDeviceOnlyFragment::class.java) as WizardPairDeviceOnlyFragment
        mLogFamilyAccountFragment = findOrCreateFragment(WizardLoginWithFamilyAccountFragment::class.java) as WizardLoginWithFamilyAccountFragment
        mWizardPairingHowToDoItFragment = findOrCreateFragment(WizardPairingHowToDoItFragment::class.java) as WizardPairingHowToDoItFragment
        mPairThirdDeviceFragment = findOrCreateFragment(WizardPairThirdDeviceFragment::class.java) as WizardPairThirdDeviceFragment

        mNewFamilyNameEmailFragment = findOrCreateFragment(WizardGetFamilyNameEmailFragment::class.java) as WizardGetFamilyNameEmailFragment
        mFamilyAccountCreated = findOrCreateFragment(WizardCreateFamilyCongratulationsFragment::class.java) as WizardCreateFamilyCongratulationsFragment
    }

    @Suppress("DEPRECATION")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The no-title feature is requested right after the dialog is built, before any content is
        // set, because a window only accepts feature requests before its content exists.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        if (startScreen == StartScreen.WELCOME) {
            dialog.window!!.setWindowAnimations(R.style.DialogAnimationExitOnly)
        } else {
            dialog.window!!.setWindowAnimations(R.style.DialogAnimation)
        }

        // Routes key events to onKey so that back presses reach handleBackPress. Touches outside
        // the dialog are also prevented from cancelling it.
        dialog.setOnKeyListener(this)
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_wizard, container, false)

        // The start screen is only pushed when the back stack is at most one entry deep.
        // showFragment also skips fragments that are already added, so a restored stack is not
        // pushed again.
        if(childFragmentManager.backStackEntryCount <= 1) {
            when(startScreen)
            {
                StartScreen.WELCOME -> {
                    // Without animation, but still added to the back stack, so this becomes the
                    // single entry on which handleBackPress dismisses the dialog.
                    showFragment(mWelcomeFragment, false)
                }
                StartScreen.NEAR_BY_DEVICES -> {
                    showFragment(mNearbyDevicesFragment, false)
                }
                StartScreen.PAIR_THIRD_DEVICE -> {
                    showFragment(mPairThirdDeviceFragment, false)
                }
                StartScreen.CONGRATULATION -> showCongratulation()
            }
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy and must not be returned for the next
        // view.
        viewCache.clear()
    }

    override fun onKey(dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Acting only on ACTION_UP handles each press once. The down event returns false and keeps
        // its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.action == KeyEvent.ACTION_UP) {
            return handleBackPress()
        }

        return false
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onNewFamilyCreateEvent(event: NewFamilyCreateEvent) {
        // Only acts while a request is pending, and always clears it afterwards. The sticky event
        // redelivered on the next register therefore does nothing unless a new request is waiting.
        if(MonitorAppEventObserver.pendingCreateFamilyRequest != null)
        {
            when(event.action) {
                "should_create_new_family" -> {
                    MonitorAppEventObserver.pendingCreateFamilyRequest?.newFamilyCallback?.onFamilyCreated(event.familyName, event.familyEmail)

                    // Pops two screens after passing the name and email on. For example, a count
                    // of 3 leaves 1; with fewer than two entries nothing is popped.
                    if (childFragmentManager.backStackEntryCount >= 2) {
                        childFragmentManager.popBackStack()
                        childFragmentManager.popBackStack()
                    }
                }
                "new_family_create_rejected" -> {
                    // Any action string other than these two only clears the pending request.
                    MonitorAppEventObserver.autoRejectRequests = false
                    MonitorAppEventObserver.pendingCreateFamilyRequest?.onReject?.onDone()
                }
            }

            MonitorAppEventObserver.pendingCreateFamilyRequest = null
        }
    }

    override fun onPause() {
        super.onPause()
        // Unregistering stops navigation while paused. Sticky events posted in the meantime are
        // delivered when onResume registers again.
        BusProvider.bus.unregister(this)

        // The cast requires the view to exist. getCachedView returns null once the view is gone.
        val wizardContainerDialog = getCachedView(R.id.wizardContainer) as FrameLayout
        wizardContainerDialog.keepScreenOn = false

        val discoverer = MyApp.autoPairingDevicesDiscoverer
        discoverer.pauseDiscovering()
    }

    override fun onResume() {
        super.onResume()
        // Registering delivers the latest sticky event of each subscribed type at once, so a step
        // posted while paused is applied here.
        BusProvider.bus.register(this)

        val discoverer = MyApp.autoPairingDevicesDiscoverer
        discoverer.resumeDiscovering(TTMonitorApp.getInstance().monitorConfiguration.serviceType)

        val wizardContainerDialog = getCachedView(R.id.wizardContainer) as FrameLayout
        wizardContainerDialog.keepScreenOn = true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog?.window?.let { setWindowColor(it, requireActivity()) }
    }

    // endregion

    // region Fragment Navigation

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onWizardEvent(event: WizardEvent)
    {
        // Step numbers without a branch are ignored. Steps 3, 4, 5, 7 and 16 only perform a back
        // press.
        when (event.step) {
            9 -> {
                showFragment(mManualParingFragment)
            }
            10 -> {
                showFragment(mAddDeviceBSReadCodeFragment)
            }
            11 -> {
                showFragment(mEnterCodeFragment)
            }

            3, 4, 5 -> {
                handleBackPress()
            }

            7 -> {
                handleBackPress()
            }

            8 ->  {
                showFragment(mNearbyDevicesFragment)
            }

            6 -> {
                // A device found automatically takes precedence over manually entered code info.
                // If both are null, no screen is shown.
                event.pairingDevice?.let { pairingDevice ->
                    mConfirmPairingFragment.autoPairingDevice = pairingDevice
                    showFragment(mConfirmPairingFragment)

                    AnalyticsEventLogger.getInstance().inbound.logEvent("pair_request", hashMapOf("pairing_method" to "automatic"))
                }?: event.pairingCodeInfo?.let { pairingCode ->
                    mConfirmPairingFragment.pairingCodeInfo = pairingCode
                    showFragment(mConfirmPairingFragment)

                    AnalyticsEventLogger.getInstance().inbound.logEvent("pair_request", hashMapOf("pairing_method" to "manual"))
                }

                // Logged for step 6 whenever the wizard began on the welcome screen, even when
                // neither pairing source was present.
                if(startScreen == StartScreen.WELCOME)
                    AnalyticsEventLogger.getInstance().inbound.logEvent("pair_request_wizard", null)
            }

            12 -> {
                showFragment(mLogFamilyAccountFragment)
            }

            14 -> {
                showFragment(mWizardPairingHowToDoItFragment)
            }

            15 -> {
                showFragment(mNewFamilyNameEmailFragment)
            }

            16 -> {
                handleBackPress()
            }

            17 -> {
                showFragment(mFamilyAccountCreated)
            }
        }
    }

    fun showFragment(fragment: Fragment, withAnimation: Boolean = true) {
        // Skipping fragments that are already added keeps a redelivered sticky step, or a second
        // tap, from pushing the same screen twice.
        if (!fragment.isAdded) {
            val transaction = childFragmentManager.beginTransaction()

            if (withAnimation) {
                // The four resources are the enter, exit, pop-enter and pop-exit animations, so
                // back navigation slides the opposite way.
                transaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                )
            }
            // The simple class name serves as both the tag and the back-stack name, and it is the
            // tag findOrCreateFragment searches for.
            transaction.replace(R.id.wizardContainer, fragment, fragment.javaClass.simpleName)
            transaction.addToBackStack(fragment.javaClass.simpleName)
            transaction.commit()
        }
    }

    // endregion

    // region Cache

    fun getCachedView(id: Int): View? {
        // A lookup that found nothing stores null, so that id is searched again on the next call.
        var cachedView: View? = viewCache[id]
        if (cachedView == null) {
            // Returns null before onCreateView and after onDestroyView, when there is no root
            // view.
            val rootView = view ?: return null
            cachedView = rootView.findViewById(id)

            viewCache.put(id, cachedView)
        }

        return cachedView
    }

    // endregion

    enum class StartScreen {
        /**
         * Stored as a Serializable in the arguments by newInstance and read back in onCreate.
         */
        WELCOME, NEAR_BY_DEVICES, PAIR_THIRD_DEVICE, CONGRATULATION
    }

    /**
     * The action is compared against two fixed strings in onNewFamilyCreateEvent.
     */
    class NewFamilyCreateEvent(var action: String?, var familyName: String, var familyEmail: String) {
        companion object
    }

    companion object {
        fun newInstance(fragmentToShowWhenOpened: StartScreen): WizardMainFragment {
            val fragment = WizardMainFragment()

            val bundle = Bundle()
            // Passing the start screen through arguments keeps it across recreation, because the
            // framework restores arguments but not fields.
            bundle.putSerializable("fragmentToShowWhenOpened", fragmentToShowWhenOpened)
            fragment.arguments = bundle

            return fragment
        }
    }
}
