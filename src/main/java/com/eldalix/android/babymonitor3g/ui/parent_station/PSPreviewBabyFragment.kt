/*
 * Shows the parent station's baby preview screen, refreshing the sleeping or awake text, noise
 * meter, monitoring time, battery, last-noise time, trial counter and an error box through the
 * update callbacks overridden from PSPreviewFragment. Clicks on the stop, menu, photo and trial
 * controls become dispatchButton, dispatchMenuButton, setMuted or openSubscription calls. The
 * button bar and the command panel child fragment take turns on screen, and the error box hides
 * both. The sleeping, awake and error views share one visibility scheme: while the error box is
 * up, GONE on one layout marks the state that is not current, so updatedVoiceState and
 * updatedErrorState each rely on what the other wrote.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.view.children
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSButtonBarView
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSCommandPanelFragment
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.parent_station.views.infobars.PSInfoBarView
import com.eldalix.android.babymonitor3g.ui.parent_station.views.infobars.PSSubInfoBarView
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.view.BoundsConstraintLayout
import com.eldalix.android.babymonitor3g.view.PSBabyNoiseMeter
import com.eldalix.android.babymonitor3g.view.PSTrialCounterView
import com.eldalix.android.babymonitor3g.view.actionmenu.BasicMenuItem
import com.eldalix.android.babymonitor3g.view.actionmenu.FabWithSubtitle
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.android.babymonitor3g.view.actionmenu.SwitchMenuItem
import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.app.types.Sex
import org.jetbrains.anko.sdk27.coroutines.onClick

/** Hands the window's current insets to its views again, so the bound helper views get their margins back. */
private fun Window.applyWindowInsets(activity: Activity) {
    // Nothing happens when rootWindowInsets is null, for example before the decor view is
    // attached. The activity's window is used, not the receiver window.
    activity.window.decorView.let { v -> v.rootWindowInsets?.let { v.dispatchApplyWindowInsets(it) } }
}

/**
 * onPhotoClick tests whether this instance is a PSPreviewVideoFragment to pick the video action,
 * so the same code serves that type too.
 */
open class PSPreviewBabyFragment : PSPreviewFragment(),
        PSSubInfoBarView.VisibilityListener {

    companion object

    /**
     * Holds only the most recent popup from the menu button, replaced on every click, so that
     * onStop can dismiss whichever one is open.
     */
    private var menuPopup: MyDroppyMenuPopup? = null
    /**
     * Set in onViewCreated; stays null if the commandPanel fragment is missing or of another type,
     * and then every call on it is skipped.
     */
    private var commandPanel: PSCommandPanelFragment? = null

    /**
     * Fills both the sleeping and the awake text at once, so whichever layout the voice state
     * shows later already carries the name. An empty name picks the generic string with no name.
     * Otherwise MALE picks the male string and every other sex the female one; for example, name
     * "Mia" with a female sex gives ps_female_is_sleeping formatted with "Mia".
     */
    override fun updatedAvatarInfo(avatar: StationAvatar) {
        this.avatar = avatar

        requireView().findViewById<TextView>(R.id.sleepingText).text =
             if (avatar.name.isEmpty()) {
                MyApp.getAppContext().getString(R.string.ps_is_sleeping)
            } else {
                if (avatar.sex == Sex.MALE) {
                    MyApp.getAppContext().getString(R.string.ps_male_is_sleeping, avatar.name)
                } else {
                    MyApp.getAppContext().getString(R.string.ps_female_is_sleeping, avatar.name)
                }
            }

        requireView().findViewById<TextView>(R.id.awakeText).text =
                if (avatar.name.isEmpty()) {
                MyApp.getAppContext().getString(R.string.ps_is_awake)
            } else {
                if (avatar.sex == Sex.MALE) {
                    MyApp.getAppContext().getString(R.string.ps_male_is_awake, avatar.name)
                } else {
                    MyApp.getAppContext().getString(R.string.ps_female_is_awake, avatar.name)
                }
            }
    }

    /**
     * view? drops an update that arrives after the view is destroyed, where requireView would
     * throw.
     */
    override fun updatedNoiseLevel(d: Double) {
        view?.findViewById<PSBabyNoiseMeter?>(R.id.noiseMeter)?.setNoiseLevel(d)
    }

    /**
     * The panel is hidden before the button bar is shown, so only one of the two is on screen at a
     * time.
     */
    override fun onPanelHidden(animate: Boolean) {
        commandPanel?.hide(animate)
        requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).show(animate)
    }

    /**
     * Mirror of onPanelHidden: the bar goes away before the panel appears.
     */
    override fun onPanelShown(animate: Boolean) {
        requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).hide(animate)
        commandPanel?.show(animate)
    }

    override fun onMuteChanged(muted: Boolean) {
        requireView().findViewById<PSSubInfoBarView>(R.id.subInfobar).setMuted(muted)
    }

    /**
     * Makes the status and navigation bars translucent, clears the system UI flags and asks for
     * new insets. The delayed block in onViewCreated clears the same two flags again.
     */
    override fun onPhotoClick() {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        activity?.window?.decorView?.systemUiVisibility = 0
        activity?.window?.decorView?.requestApplyInsets()

        // A video fragment stops the video and a plain baby preview starts it, so the same photo
        // click toggles between the two screens.
        if (this is PSPreviewVideoFragment) {
            dispatchButton(ParentStationViewModel.Buttons.STOP_VIDEO)
        } else {
            dispatchButton(ParentStationViewModel.Buttons.START_VIDEO)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_ps_preview_baby, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Only acts when the session's flashlight is enabled. Video exactly false switches the bar
        // into baby preview mode and returns. true or null falls through, so a null value marks
        // the light as unavailable.
        if (viewModel.getParentToBabySession().video.flashlightState.enabled) {
            if (viewModel.videoRunning.value == false) {
                requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).setBabyPreviewMode(true)
                return
            }
            requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).setLightIsAvailable(false)
        }
    }

    override fun onStop() {
        super.onStop()
        // Keeps the menu popup from staying open after the fragment stops.
        menuPopup?.dismiss(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs 300 ms later and only if the fragment is still resumed. It undoes the translucent
        // bars set by onPhotoClick, zeroes the bound views' margins, relayouts, and then
        // re-dispatches the current insets. The margins are zeroed first so that none left from
        // the translucent layout survive the new insets.
        Handler().postDelayed({
            if (isResumed) {
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
                activity?.window?.decorView?.requestApplyInsets()
                val mainLayout = requireView().findViewById<BoundsConstraintLayout>(R.id.mainLayout)
                // Reset the margins of the bound helper views
                for (view in mainLayout.children) {
                    if (view.id == R.id.leftBound ||
                            view.id == R.id.rightBound ||
                            view.id == R.id.topBound ||
                            view.id == R.id.bottomBound) {
                        // Assumes each bound view holds ConstraintLayout.LayoutParams. The margins
                        // are changed in place and only take effect with the requestLayout below.
                        val params = view.getLayoutParams() as ConstraintLayout.LayoutParams
                        params.leftMargin = 0
                        params.rightMargin = 0
                        params.topMargin = 0
                        params.bottomMargin = 0
                    }
                }
                mainLayout.requestLayout()
                activity?.window?.applyWindowInsets(requireActivity())
            }
        }, 300)

        requireView().findViewById<AppCompatImageButton>(R.id.btnStop).setOnClickListener {
            dispatchButton(ParentStationViewModel.Buttons.STOP)
        }

        requireView().findViewById<AppCompatImageButton>(R.id.btnMenu).setOnClickListener {
            // A new popup is built on every click. The minimum width of 208 dp is turned into
            // pixels by AndroidUtils.dpToPx.
            val menuBuilder: MyDroppyMenuPopup.MyBuilder = createPopupMenu(activity!!,
                    requireView().findViewById<AppCompatImageButton>(R.id.btnMenu))
            menuBuilder.setMinimumItemWidth(AndroidUtils.dpToPx(208f))
            menuBuilder.listener = (object : MyDroppyMenuPopup.AllItemActionListener {
                // Fab items have no action on this screen.
                override fun onFabItemAction(id: Int, item: FabWithSubtitle) {
                }

                override fun onSwitchItemAction(id: Int, value: Boolean, item: SwitchMenuItem) {
                    // Switch id 4 passes the switch's new value to setMuted; any other switch id
                    // is ignored.
                    if (id == 4) {
                        viewModel.setMuted(value)
                    }
                }

                override fun onBasicItemAction(id: Int, item: BasicMenuItem) {
                    // Basic ids 3, 2 and 1 map to SETTINGS, EVERY_NOISE and ACTIVITY_LOG; any
                    // other id does nothing.
                    if (id == 3) {
                        dispatchMenuButton(ParentStationViewModel.MenuButtons.SETTINGS)
                    } else if (id == 2) {
                        dispatchMenuButton(ParentStationViewModel.MenuButtons.EVERY_NOISE)
                    } else if (id == 1) {
                        dispatchMenuButton(ParentStationViewModel.MenuButtons.ACTIVITY_LOG)
                    }
                }

            })
            val menu = menuBuilder.build()
            menu.setDisplayMode(PSDisplayMode.NORMAL)
            menu.show()
            // Stored after show so that onStop can dismiss this popup.
            menuPopup = menu
        }

        requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).setOnButtonClickListener(this)
        // Camera availability is set once, here, from the session's frame count: 0 frames disables
        // the camera button, and 1 or more enables it.
        requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).setCameraIsAvailable(viewModel.getParentToBabySession().video.frameCount > 0)
        requireView().findViewById<PSSubInfoBarView>(R.id.subInfobar).visibilityListener = this
        requireView().findViewById<PSTrialCounterView>(R.id.trialCounter).onClick {
            openSubscription()
        }
        // as? gives null instead of throwing when the fragment is absent or of another type.
        commandPanel = childFragmentManager.findFragmentById(R.id.commandPanel) as? PSCommandPanelFragment
        commandPanel?.listener = this
    }

    override fun onLightClick() {
    }

    override fun onHidden() {
        // Builds the constraint set with the panel hidden and animates mainLayout to it.
        val mainLayout = requireView().findViewById<BoundsConstraintLayout>(R.id.mainLayout)
        val constraintSet = createConstraintSet(hidePanel = true, rootView = mainLayout)
        animateConstraints(requireView().findViewById<BoundsConstraintLayout>(R.id.mainLayout), constraintSet)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onShown() {
        // Same as onHidden but with hidePanel false, animating the panel back in.
        val mainLayout = requireView().findViewById<BoundsConstraintLayout>(R.id.mainLayout)
        val set = createConstraintSet(hidePanel = false, rootView = mainLayout)
        animateConstraints(requireView().findViewById<BoundsConstraintLayout>(R.id.mainLayout), set)
    }

    override fun updatedMonitoringTime(streamingTime: Long) {
        // The elapsed time is formatted by TimeUtilities. view? ignores ticks that arrive after
        // the view is gone.
        view?.findViewById<PSInfoBarView>(R.id.infobar)?.setMonitoringTime(TimeUtilities.formatElapsedTime(streamingTime))
    }

    override fun updatedRemainingTrialTime(timeLimit: Long?) {
        // A null limit hides the trial group with GONE. updatedErrorState leaves GONE alone, and
        // nothing here sets it visible again, so the group stays hidden for this view.
        if (timeLimit != null) {
            requireView().findViewById<PSTrialCounterView>(R.id.trialCounter).updateTimeLeft(timeLimit)
        } else {
            requireView().findViewById<Group>(R.id.groupTrial).visibility = View.GONE
        }
    }

    override fun updatedLastNoise(lastDetectedVoiceDate: Long?) {
        // With a date, the icon and text show and the balancing view turns INVISIBLE so it still
        // takes up space. Without a date, all three are GONE.
        if (lastDetectedVoiceDate != null) {
            requireView().findViewById<ImageView>(R.id.lastActivityIcon).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fakeViewToBalanceArrow).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.lastActivityText).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.lastActivityText).text = formatLastNoise(lastDetectedVoiceDate)
        } else {
            requireView().findViewById<TextView>(R.id.fakeViewToBalanceArrow).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.lastActivityIcon).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.lastActivityText).visibility = View.GONE
        }
    }

    override fun updatedVoiceState(state: VoiceState) {
        // Read before any change: when the error box is showing, neither layout may become
        // VISIBLE, and the voice state is only recorded.
        val boxIsShowed = requireView().findViewById<ConstraintLayout>(R.id.boxError).visibility == View.VISIBLE
        if (state === VoiceState.NOISY) {
            // Under the error box, a NOISY state leaves sleeping GONE and awake INVISIBLE. The
            // GONE sleeping layout is what later makes updatedErrorState reveal the awake layout.
            if (boxIsShowed) {
                requireView().findViewById<View>(R.id.awakeLayout)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.sleepingLayout)?.visibility = View.GONE
            } else {
                // With no error box, the box is forced INVISIBLE and only the awake layout is
                // shown.
                requireView().findViewById<ConstraintLayout>(R.id.boxError)?.visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.awakeLayout)?.visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.sleepingLayout)?.visibility = View.INVISIBLE
            }
        } else if (boxIsShowed) {
            // Under the error box, a quiet state makes awake GONE, so clearing the error reveals
            // the sleeping layout.
            requireView().findViewById<View>(R.id.awakeLayout)?.visibility = View.GONE
            requireView().findViewById<View>(R.id.sleepingLayout)?.visibility = View.INVISIBLE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.boxError)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.awakeLayout)?.visibility = View.INVISIBLE
            requireView().findViewById<View>(R.id.sleepingLayout)?.visibility = View.VISIBLE
        }
    }

    /** The error box's texts, written from this caller: network, background and audio errors, from the strings there are. */
    private fun errorTitle(error: ParentStationError): String = getString(when (error) {
        ParentStationError.MY_NETWORK_ERROR, ParentStationError.HIS_NETWORK_ERROR -> R.string.connection_lost_title
        ParentStationError.MY_BACKGROUND_INTERRUPTION, ParentStationError.HIS_BACKGROUND_INTERRUPTION -> R.string.notification_title_background_failed
        else -> R.string.dialog_title_common_error
    })

    /**
     * Follows the same grouping as errorTitle, with message_try_later for every other error.
     */
    private fun errorText(error: ParentStationError): String = getString(when (error) {
        ParentStationError.MY_NETWORK_ERROR, ParentStationError.HIS_NETWORK_ERROR -> R.string.connection_lost_message
        ParentStationError.MY_BACKGROUND_INTERRUPTION, ParentStationError.HIS_BACKGROUND_INTERRUPTION -> R.string.notification_message_background_failed
        else -> R.string.message_try_later
    })

    override fun updatedErrorState(parentStationError: ParentStationError?) {
        // Returns early when there is no view or no error box, so later calls can use requireView.
        if (view?.findViewById<ConstraintLayout?>(R.id.boxError) == null) {
            return
        }

        if (parentStationError != null) {
            requireView().findViewById<TextView>(R.id.errorTitle).text = errorTitle(parentStationError)
            requireView().findViewById<TextView>(R.id.errorText).text = errorText(parentStationError)
            requireView().findViewById<ConstraintLayout>(R.id.boxError).visibility = View.VISIBLE

            // Records the current state before hiding both layouts. A visible sleeping layout, or
            // an awake layout already GONE, is kept as sleeping: awake becomes GONE. Otherwise
            // sleeping becomes GONE. For example, awake VISIBLE and sleeping INVISIBLE leads to
            // sleeping GONE and awake INVISIBLE.
            if (requireView().findViewById<View>(R.id.sleepingLayout).visibility == View.VISIBLE
                    || requireView().findViewById<View>(R.id.awakeLayout).visibility == View.GONE) {
                requireView().findViewById<View>(R.id.sleepingLayout).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.awakeLayout).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.sleepingLayout).visibility = View.GONE
                requireView().findViewById<View>(R.id.awakeLayout).visibility = View.INVISIBLE
            }

            // Tablets drop the menu button with GONE; phones use INVISIBLE, which keeps its space
            // in the layout.
            if (AndroidUtils.isTablet(resources)) {
                requireView().findViewById<AppCompatImageButton>(R.id.btnMenu).visibility = View.GONE
            } else {
                requireView().findViewById<AppCompatImageButton>(R.id.btnMenu).visibility = View.INVISIBLE
            }

            // A trial group that is already GONE, meaning no trial limit, stays GONE.
            if (requireView().findViewById<Group>(R.id.groupTrial).visibility != View.GONE) {
                requireView().findViewById<Group>(R.id.groupTrial).visibility = View.INVISIBLE
            }

            // Panel and bar are both hidden without animation while the error is shown.
            commandPanel?.hide(false)
            requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).hide(false)
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.boxError).visibility = View.INVISIBLE
            // Only restore the layouts when one of them was hidden by the error box
            if (requireView().findViewById<View>(R.id.sleepingLayout).visibility == View.GONE
                    || requireView().findViewById<View>(R.id.awakeLayout).visibility == View.GONE) {
                // The GONE layout is the one that is not current. Sleeping GONE therefore brings
                // back the awake layout, and awake GONE brings back the sleeping layout.
                if (requireView().findViewById<View>(R.id.sleepingLayout).visibility == View.GONE) {
                    requireView().findViewById<View>(R.id.sleepingLayout).visibility = View.INVISIBLE
                    requireView().findViewById<View>(R.id.awakeLayout).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.sleepingLayout).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.awakeLayout).visibility = View.INVISIBLE
                }
            }

            requireView().findViewById<AppCompatImageButton>(R.id.btnMenu).visibility = View.VISIBLE
            if (requireView().findViewById<Group>(R.id.groupTrial).visibility != View.GONE) {
                requireView().findViewById<Group>(R.id.groupTrial).visibility = View.VISIBLE
            }

            // Only videoRunning exactly true brings back the command panel; false or null brings
            // back the button bar instead.
            if (viewModel.videoRunning.value == true) {
                commandPanel?.show(false)
            } else {
                requireView().findViewById<PSButtonBarView>(R.id.buttonsBox).show(false)
            }
        }
    }

    override fun batteryStateDidChange(batteryStatus: BatteryStatus) {
        // Passes the status straight to the info bar; requireView throws if this arrives after the
        // view is destroyed.
        requireView().findViewById<PSInfoBarView>(R.id.infobar).setBattery(batteryStatus)
    }
}
