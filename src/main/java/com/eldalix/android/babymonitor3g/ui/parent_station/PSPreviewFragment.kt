/*
 * Abstract base for parent-station preview screens. It turns button and menu clicks into values on
 * the activity-scoped ParentStationViewModel: Event-wrapped buttonEvents and menuButtonEvents, and
 * the videoRunning flag. It observes muted and videoRunning, and forwards their changes to the
 * subclass hooks onMuteChanged, onPanelShown and onPanelHidden. The initialized flag is reset in
 * onStart, so the first panel change after each start is applied without animation. It also
 * provides helpers that build the popup menu and animate a ConstraintSet that shows or hides
 * subInfobar.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import android.app.Activity
import android.os.Bundle
import androidx.navigation.fragment.findNavController
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.Navigation
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.helpers.Event
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSButtonBarView
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSCommandPanelFragment
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

abstract class PSPreviewFragment :
    BasePreviewFragment(),
    PSCommandPanelFragment.OnClickListener, PSButtonBarView.OnButtonClick {
    companion object {

    }

    /**
     * Scoped to the activity, so every fragment there that uses activityViewModels shares this
     * instance and its LiveData.
     */
    val viewModel by activityViewModels<ParentStationViewModel>()

    /**
     * Stays false until the first videoRunning change after onStart is handled. That change is
     * passed as animated=false, and later ones as true.
     */
    var initialized = false

    init {
        // The created listener is not kept
        Navigation.createNavigateOnClickListener(R.id.action_parentStationFragment_to_PSSettingsFragment)
    }

    fun openSubscription() {
        // Navigates first and then logs the premium-banner click with the source
        // "trial_monitoring".
        this@PSPreviewFragment.findNavController()
            .navigate(ActionOnlyNavDirections(R.id.action_parentStationFragment_to_subscriptionFragment))
        AnalyticsEventLogger.instance.logPremiumBannerClicked ("trial_monitoring")
    }

    override fun onLightClick() {
        dispatchButton(ParentStationViewModel.Buttons.LIGHT)
    }

    /**
     * START_VIDEO and STOP_VIDEO set videoRunning directly; START_VIDEO and every other button are
     * also wrapped in an Event on buttonEvents.
     */
    fun dispatchButton(buttons: ParentStationViewModel.Buttons) {
        when (buttons) {
            // Order matters: setValue notifies observers at once, so the videoRunning observer
            // (onPanelShown) runs before buttonEvents observers see START_VIDEO.
            ParentStationViewModel.Buttons.START_VIDEO -> { viewModel.videoRunning.value = true; viewModel.buttonEvents.value = Event(buttons) }
            ParentStationViewModel.Buttons.STOP_VIDEO -> viewModel.videoRunning.value = false
            else -> viewModel.buttonEvents.value = Event(buttons)
        }
    }

    override fun onCloseClicked() {
        // A null noiseDetected counts as false. When it is true, the preview is restarted before
        // the panel-close event is sent.
        if (viewModel.noiseDetected.value == true) {
            onPreviewStarted()
        }

        dispatchButton(ParentStationViewModel.Buttons.CLOSE_COMMAND_PANEL)

    }

    /**
     * Empty hooks by default; subclasses override them to stop or start their preview.
     */
    open fun onPreviewStopped() {

    }

    open fun onPreviewStarted() {

    }

    override fun onFaceToggled() {
        // A null or false noiseDetected stops the preview.
        if (viewModel.noiseDetected.value == true) {
            onPreviewStarted()
        } else {

            onPreviewStopped()
        }
    }

    override fun onMicClick() {
        dispatchButton(ParentStationViewModel.Buttons.OPEN_COMMAND_PANEL)
    }

    override fun onPhotoClick() {
        // The concrete subclass decides: the video fragment stops video, and every other preview
        // starts it.
        if (this is PSPreviewVideoFragment) {
            dispatchButton(ParentStationViewModel.Buttons.STOP_VIDEO)
        } else {
            dispatchButton(ParentStationViewModel.Buttons.START_VIDEO)
        }
    }


    fun dispatchMenuButton(buttons: ParentStationViewModel.MenuButtons) {
        viewModel.menuButtonEvents.value = Event(buttons)
    }

    override fun onPhotoLongClick() {
        dispatchButton(ParentStationViewModel.Buttons.PHOTO)
    }

    /**
     * Items get the ids 1 to 4 in menu order. The mute switch starts on only when muted is true,
     * and off when it is null or false. The builder is returned unbuilt.
     */
    fun createPopupMenu(activity: Activity, relativeView: View): MyDroppyMenuPopup.MyBuilder {
        return MyDroppyMenuPopup.MyBuilder(activity, relativeView)
            .addItemWithIcon(
                1,
                getString(R.string.activity_log),
                R.drawable.ic_action_activity_log
            )
            .addItemWithIcon(2, getString(R.string.every_noise), R.drawable.ic_action_every_noise)
            .addItemWithIcon(3, getString(R.string.settings), R.drawable.ic_action_settings)
            .addSwitchItemIcon(
                4,
                getString(R.string.button_mute),
                R.drawable.ic_action_mute,
                viewModel.muted.value ?: false
            )
    }

    /**
     * Called from the videoRunning observer: onPanelShown when video runs, onPanelHidden when it
     * does not.
     */
    abstract fun onPanelHidden(animated: Boolean)
    abstract fun onPanelShown(animated: Boolean)
    override fun onActivityCreated (savedInstanceState: Bundle?) {
        super.onActivityCreated (savedInstanceState)

        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed
        // and are added again for a new view.
        viewModel.muted.observe(viewLifecycleOwner, Observer {
            onMuteChanged(it)
        })

        viewModel.videoRunning.observe(viewLifecycleOwner, Observer {
            if (it) {
                onPanelShown(initialized)
            } else {
                onPanelHidden(initialized)
            }
            if (!initialized) {
                initialized = true
            }
        })
    }

    /**
     * Receives each muted value delivered to the observer.
     */
    abstract fun onMuteChanged (muted: Boolean)

    override fun onStart() {
        super.onStart()
        // Each onStart, including a return from another screen, re-arms the unanimated first
        // update.
        this.initialized = false
    }

    fun animateConstraints(rootView: ConstraintLayout, constraints: ConstraintSet) {
        // Runs for 300 ms with no delay. beginDelayedTransition must run before applyTo, so the
        // transition records the starting layout and animates to the new constraints.
        with(AutoTransition()) {
            setDuration(300)
            setStartDelay(0)
            TransitionManager.beginDelayedTransition(rootView, this)
            constraints.applyTo(rootView)

            rootView.setConstraintSet(null)
        }
    }

    fun createConstraintSet(hidePanel: Boolean, rootView: ConstraintLayout): ConstraintSet {
        return with(ConstraintSet()) {
            // Starts from a copy of the layout's current constraints, so only the visibility of
            // subInfobar differs. GONE also removes its space from the layout.
            clone(rootView)

            if (hidePanel) {
                setVisibility(com.eldalix.android.barkio.R.id.subInfobar, ConstraintSet.GONE)
            } else {
                setVisibility(com.eldalix.android.barkio.R.id.subInfobar, ConstraintSet.VISIBLE)
            }

            this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The safe call means layouts without lastNoiseBackground get no listener.
        view.findViewById<View>(R.id.lastNoiseBackground)?.setOnClickListener {
            dispatchButton(ParentStationViewModel.Buttons.LAST_NOISE)
        }
    }
}
