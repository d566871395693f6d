/*
 * Shows a panel of parent-station controls over the first parent-station session: an optional face
 * toggle, a push-to-talk button, the recorded commands and an add-or-manage button. onResume
 * rebuilds the item list and registers the fragment as the push-to-talk and command-player
 * listener. onPause removes both listeners, but only while the session is online. The click
 * handler in onViewCreated routes taps by item type. It keeps one selected command in
 * selectedPosition and stops push-to-talk and command playback before starting the other. Player
 * callbacks update the selected item, while show and hide animate the close button and the list
 * using offsets measured against the parent's mic button.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.manager.PermissionManager
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.PSPreviewVideoFragment
import com.eldalix.android.babymonitor3g.ui.parent_station.views.items.CommandPanelCommandItem
import com.eldalix.android.babymonitor3g.ui.parent_station.views.items.CommandPanelFaceItem
import com.eldalix.android.babymonitor3g.ui.parent_station.views.items.CommandPanelSimpleButtonItem
import com.eldalix.android.babymonitor3g.ui.parent_station.views.items.CommandPanelTalkItem
import com.eldalix.android.babymonitor3g.ui.views.SpacesItemDecoration
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.tasks.commands.CommandsManager
import com.eldalix.ttm.backend.app.tasks.commands.ParentStationCommandPlayer
import com.eldalix.ttm.backend.app.tasks.commands.ParentStationCommandPlayerListener
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.PushToTalkFunctionality.PushToTalkListener
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.database.model.DbCommand
import kotlinx.android.synthetic.main.fragment_ps_command_panel.*
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * Every position field is an index into items and stays valid only until the next onResume
 * rebuilds that list.
 */
class PSCommandPanelFragment : Fragment(R.layout.fragment_ps_command_panel), PushToTalkListener, ParentStationCommandPlayerListener {

    var isLandscape = false

    /**
     * Index of the command item that is highlighted or playing, or null when none is. The click
     * handler sets it, and finishing, failing or closing clears it.
     */
    var selectedPosition: Int? = null
    /**
     * 0 in NORMAL mode, or 1 in VIDEO mode where the face item comes first.
     */
    var talkPosition: Int? = null
    /**
     * Set only in VIDEO mode, and then always 0. It stays null otherwise, so setFaceItemChecked
     * does nothing.
     */
    var facePosition: Int? = null
    var listener: OnClickListener? = null
    /**
     * Both animators are kept so show and hide can cancel a running transition before starting the
     * opposite one.
     */
    var buttonAnimator: ValueAnimator? = null
    var listAnimator: ValueAnimator? = null
    val commandsManager = CommandsManager()
    /**
     * Read once when the fragment is constructed and may be null, so every use goes through a safe
     * call.
     */
    val parentStation = MonitorService.parentStation.firstSession
    val adapter: FastItemAdapter<CommandPanelSimpleButtonItem> = FastItemAdapter()
    val items: MutableList<CommandPanelSimpleButtonItem> = mutableListOf()
    /**
     * Pixel offsets in x and y that the close button slides from and to. A value of 0 in
     * offsets[0] means they have not been measured yet, and show then skips animation.
     */
    private val offsets = arrayOf(0, 0)
    private var displayMode = PSDisplayMode.NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be decided here, before onViewCreated and onResume, because both read displayMode
        // to pick tints and build items.
        if (parentFragment is PSPreviewVideoFragment) {
            displayMode = PSDisplayMode.VIDEO
        }
    }

    override fun onPause() {
        super.onPause()
        // Detaches both listeners so callbacks stop reaching this fragment while it is paused.
        // onResume sets them again.
        parentStation?.takeIf { it.connectionState == AbstractConnectedSession.ConnectionState.ONLINE }?.let {
            it.pushToTalk.listeners.set(null)
            it.commandPlayer.listeners.set(null)
        }
    }

    override fun onResume() {
        super.onResume()

        // Cleared first so repeated resumes rebuild the list instead of appending duplicates.
        items.clear()

        // Running index of the next item. In VIDEO mode the face item is 0, talk is 1 and commands
        // start at 2. In NORMAL mode talk is 0 and commands start at 1.
        var position = 0
        if (displayMode == PSDisplayMode.VIDEO) {
            items += CommandPanelFaceItem(context!!, displayMode)

            facePosition = position
            position += 1
        }

        talkPosition = position
        val talkItem = CommandPanelTalkItem(context!!, displayMode).apply {
            // Restores the selected look when the microphone is still attached from before the
            // pause.
            if (parentStation?.pushToTalk?.microphoneAttached == true) {
                isSelected = true
            }
        }
        items += talkItem

        // Commands and the add or manage button appear only when the session's device reports
        // isMyDevice.
        if (parentStation?.xmppDevice?.isMyDevice == true) {
            val commands = commandsManager.commands
            commands.forEach {
                items += CommandPanelCommandItem(it, context!!, displayMode)
            }
            // One trailing button always follows the commands. Type 3 is used when commands exist,
            // and type 4 when the list is empty.
            if (commands.isNotEmpty()) {
                // Manage button item
                items += CommandPanelSimpleButtonItem(
                    3,
                    context!!,
                    displayMode
                )
            } else {
                // Add button item
                items += CommandPanelSimpleButtonItem(
                    4,
                    context!!,
                    displayMode
                )
            }
        }

        // Replaces the adapter contents with the rebuilt list. The listeners are registered only
        // afterwards, so callbacks index a complete list.
        adapter.set(items)

        parentStation?.pushToTalk?.listeners?.set(this)
        parentStation?.commandPlayer?.listeners?.set(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isLandscape = AndroidUtils.isLandscape(resources)

        // Returning true from this listener reports the click as consumed.
        adapter.onClickListener = { _, _, item, position ->
            when (item.type) {
                // Face item
                1 -> {
                    if (item.isSelected) {
                        setFaceItemChecked(false)
                        listener?.onFaceToggled()
                    } else {
                        // Only after the camera permission is granted is the face item marked
                        // selected and loading. setFaceItemChecked later clears the loading state.
                        PermissionManager.askForCameraPermission(
                            this@PSCommandPanelFragment,
                            onGranted = {
                                facePosition?.let { pos ->
                                    val faceItem = items[pos] as CommandPanelFaceItem
                                    faceItem.isSelected = true
                                    faceItem.isLoading = true
                                    adapter.notifyAdapterItemChanged(pos)
                                }
                                listener?.onFaceToggled()
                            },
                            onDenied = {},
                            showsDialog = true
                        )
                    }
                }
                // Push-to-talk item
                2 -> {
                    // A selected command is stopped and unhighlighted before the microphone is
                    // toggled, so talk and playback never overlap.
                    if (selectedPosition != null) {
                        parentStation?.commandPlayer?.stop()
                        showCommandFinishedPlaying(selectedPosition)
                        selectedPosition = null
                    }
                    if (isPushToTalkActive()) stopPushToTalk() else {
                        PermissionManager.askForMicrophonePermission(
                            this@PSCommandPanelFragment,
                            onGranted = { startPushToTalk(this@PSCommandPanelFragment) },
                            onDenied = {},
                            isForBabyStation = false
                        )
                    }
                }
                // Add or manage commands
                3,
                4 -> {
                    // Both type 3 and type 4 open the same destination and log the same analytics
                    // event.
                    findNavController().navigate(ActionOnlyNavDirections(R.id.action_parentStationFragment_to_manageCommandsFragment))
                    AnalyticsEventLogger.getInstance().inbound.logEvent("feature_manage_commands", null)
                }
                // Recorded command item
                5 -> {
                    // A type 5 item is treated as a CommandPanelCommandItem. This smart cast gives
                    // access to item.command below.
                    item as CommandPanelCommandItem
                    // The previously selected command item, or null if nothing is selected or the
                    // item at that index is not a command.
                    val currentItem = selectedPosition?.let { items[it] as? CommandPanelCommandItem }

                    if (isPushToTalkActive()) stopPushToTalk()

                    // There are four cases. If the tapped item is playing or already selected, it
                    // is stopped. If another command is playing, it is stopped and the tapped one
                    // is started. If another command is only selected and not playing, its
                    // highlight is cleared without calling stop, and the tapped one is started. If
                    // nothing is selected, the tapped command simply starts.
                    if (isCommandPlaying(item.command) || selectedPosition == position) {
                        parentStation?.commandPlayer?.stop()
                        showCommandFinishedPlaying(position)
                        selectedPosition = null
                    } else if (isCommandPlaying(currentItem?.command)) {
                        parentStation?.commandPlayer?.stop()
                        showCommandFinishedPlaying(selectedPosition)
                        setItemActivated(position)
                        selectedPosition = position
                        // The dialog appears only if this position is still selected. A late
                        // failure from a command the user has already replaced therefore does not
                        // reset the newer selection.
                        parentStation?.commandPlayer?.playCommand(item.command, ErrorCallback {
                            if (it != null && selectedPosition == position) {
                                showCommandErrorDialog(position)
                            }
                        })
                    } else if (selectedPosition != null) {
                        showCommandFinishedPlaying(selectedPosition)
                        setItemActivated(position)
                        selectedPosition = position
                        parentStation?.commandPlayer?.playCommand(item.command, ErrorCallback {
                            if (it != null && selectedPosition == position) {
                                showCommandErrorDialog(position)
                            }
                        })
                    } else {
                        setItemActivated(position)
                        selectedPosition = position
                        parentStation?.commandPlayer?.playCommand(item.command, ErrorCallback {
                            if (it != null && selectedPosition == position) {
                                showCommandErrorDialog(position)
                            }
                        })
                    }
                }
            }
            true
        }
        // The decoration gets reverse = true and spacing from the zoom_command_space_between_items
        // dimension.
        recyclerCommands.addItemDecoration(
            SpacesItemDecoration(spacing = resources.getDimensionPixelOffset(R.dimen.zoom_command_space_between_items), reverse = true)
        )
        recyclerCommands.adapter = adapter
        recyclerCommands.setHasFixedSize(true)

        // The close button tint follows displayMode, so it uses the video colours over video and
        // the translucent colours otherwise.
        if (displayMode == PSDisplayMode.VIDEO) {
            btnClose.imageTintList = ContextCompat.getColor(context!!, R.color.white).let { ColorStateList.valueOf(it) }
            btnClose.backgroundTintList = ContextCompat.getColor(context!!, R.color.ps_button_video_background).let { ColorStateList.valueOf(it) }
        } else {
            btnClose.imageTintList = ContextCompat.getColor(context!!, R.color.black_54).let { ColorStateList.valueOf(it) }
            btnClose.backgroundTintList = ContextCompat.getColor(context!!, R.color.ps_button_translucent_background).let { ColorStateList.valueOf(it) }
        }

        // Closing notifies the host, unchecks the face item and stops the microphone. A selected
        // command is stopped and cleared only if it is actually playing.
        btnClose.onClick {
            listener?.onCloseClicked()
            setFaceItemChecked(false)
            if (isPushToTalkActive()) {
                stopPushToTalk()
            }
            selectedPosition?.let { items[it] as? CommandPanelCommandItem }?.let { item ->
                if (isCommandPlaying(item.command)) {
                    parentStation?.commandPlayer?.stop()
                    showCommandFinishedPlaying(selectedPosition)
                    selectedPosition = null
                }
            }
        }
    }

    /**
     * Passes the push-to-talk level to the talk item as a Float. It does nothing when talkPosition
     * is null.
     */
    override fun onVolume(volume: Double) {
        talkPosition?.let { pos ->
            val talkItem = items[pos] as CommandPanelTalkItem
            talkItem.updateVolume(volume.toFloat())
        }
    }

    /**
     * The as? cast ignores the update when the selected index does not hold a command item.
     */
    override fun onPlaybackTimeUpdated(player: ParentStationCommandPlayer, v: Long) {
        selectedPosition?.let { items[it] as? CommandPanelCommandItem }?.let { item ->
            item.updateTime(v)
        }
    }

    /**
     * Reacts only when the started command equals the selected item's command. It resets the time
     * to 0, stops and hides the loading dots, shows the label and starts the progress animation.
     */
    override fun onCommandStarted(player: ParentStationCommandPlayer, command: DbCommand) {
        selectedPosition?.let { items[it] as? CommandPanelCommandItem }?.let { item ->
            if (item.command == command) {
                item.updateTime(0)
                item.viewHolder?.run {
                    loadingDots.animator?.end()
                    loadingDots.visibility = View.INVISIBLE
                    label.visibility = View.VISIBLE
                }
                item.startProgressAnimation()
            }
        }
    }

    /**
     * Any finish clears the highlight of whatever is selected and drops the selection.
     */
    override fun onPlaybackFinished(player: ParentStationCommandPlayer) {
        showCommandFinishedPlaying(selectedPosition)
        selectedPosition = null
    }

    /**
     * Measures where the parent's buttonMic sits relative to the close button, so the close button
     * can slide from the mic. In portrait, with the mic at x=900, the close button at x=100 and
     * 16dp equal to 48px, offsets[0] = 900 - 100 + 48 = 848. Landscape uses fixed values instead.
     */
    fun updateOffsets() {
        val target = parentFragment?.view?.findViewById<View>(com.eldalix.android.barkio.R.id.buttonMic)
        val position = intArrayOf(0, 0)
        val closeButtonPosition = intArrayOf(0, 0)
        target?.getLocationOnScreen(position)
        btnClose.getLocationOnScreen(closeButtonPosition)

        // A missing or unpositioned mic leaves x at 0. Returning here keeps offsets unmeasured, so
        // show falls back to no animation and a later call retries.
        if (position[0] == 0) return

        if (isLandscape) {
            offsets[0] = AndroidUtils.dpToPx(-8f)
            offsets[1] = AndroidUtils.dpToPx(-16f)
        } else {
            offsets[0] = position[0] - closeButtonPosition[0] + AndroidUtils.dpToPx(16f)
            offsets[1] = AndroidUtils.dpToPx(16f)
        }
    }

    /**
     * True only when the player state is PLAYING and its current command equals the one given. A
     * null player gives false, and so does a player command of null.
     */
    fun isCommandPlaying(command: DbCommand?): Boolean =
        parentStation?.commandPlayer?.let {
            it.state == ParentStationCommandPlayer.State.PLAYING && it.command?.let { cmd -> cmd == command } ?: false
        } ?: false

    /**
     * Clears the item's highlight and the selection before showing the failure dialog.
     */
    fun showCommandErrorDialog(pos: Int) {
        showCommandFinishedPlaying(pos)
        selectedPosition = null
        CommonDialog.showFailureDialog(
            requireActivity()
        )
    }

    /**
     * An attached microphone is what counts as push-to-talk being active.
     */
    fun isPushToTalkActive() = parentStation?.pushToTalk?.microphoneAttached == true

    /**
     * On success the talk item is deselected. On error only the failure dialog is shown, and the
     * item stays selected.
     */
    fun stopPushToTalk() {
        if (isPushToTalkActive()) {
            parentStation?.pushToTalk?.stop(ErrorCallback {
                if (it == null) {
                    setTalkItemActive(false)
                } else {
                    CommonDialog.showFailureDialog(
                        requireActivity()
                    )
                }
            })
        }
    }

    /**
     * Does nothing when talkPosition is null. Otherwise it flips the talk item's selection and
     * redraws that row.
     */
    private fun setTalkItemActive(active: Boolean) = talkPosition?.let { pos ->
        val item = items[pos] as CommandPanelTalkItem
        item.isSelected = active
        adapter.notifyAdapterItemChanged(pos)
    }

    /**
     * Always clears isLoading, whether the item is checked or unchecked.
     */
    private fun setFaceItemChecked(checked: Boolean) = facePosition?.let { pos ->
        val item = items[pos] as CommandPanelFaceItem
        item.isSelected = checked
        item.isLoading = false
        adapter.notifyAdapterItemChanged(pos)
    }

    /**
     * Only adds the highlight. Removing it is left to showCommandFinishedPlaying.
     */
    private fun setItemActivated(pos: Int) = items[pos].let { item ->
        item.isSelected = true
        adapter.notifyAdapterItemChanged(pos)
    }

    /**
     * Any running transition is cancelled first so the two animations cannot fight over the same
     * views.
     */
    fun show(animated: Boolean) {
        buttonAnimator?.cancel()
        listAnimator?.cancel()

        recyclerCommands.scrollToPosition(0)

        // Offsets are measured lazily on first use because the mic button may not be laid out
        // earlier.
        if (offsets[0] == 0) {
            updateOffsets()
        }

        // Without animation, or with unknown offsets, the panel simply becomes visible and
        // clickable.
        if (!animated || offsets[0] == 0) {
            this@PSCommandPanelFragment.groupCommandPanel.visibility = View.VISIBLE
            btnClose.isClickable = true
            recyclerCommands.isClickable = true
        } else {
            // The list fades in and slides 24dp into place, from below in landscape or from the
            // left in portrait. It starts 150ms after the button. At progress 0.5 it is 12dp from
            // its final spot and half transparent.
            listAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                startDelay = 150
                addUpdateListener { anim ->
                    val progress = anim.animatedValue as Float
                    recyclerCommands.apply {
                        if (isLandscape) {
                            translationY = (1f - progress) * AndroidUtils.dpToPx(24f)
                        } else {
                            translationX = (progress - 1f) * AndroidUtils.dpToPx(24f)
                        }
                        alpha = progress
                    }
                }
                // Clicks are re-enabled and both animators released only when the list animation
                // ends.
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        buttonAnimator = null
                        listAnimator = null

                        btnClose.isClickable = true
                        recyclerCommands.isClickable = true
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            // The close button moves from the offsets back to its place while fading in. For
            // example, at progress 0.25 with offsets[0]=848 it sits 636px to the right.
            buttonAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                addUpdateListener { anim ->
                    val progress = anim.animatedValue as Float
                    btnClose.apply {
                        translationX = offsets[0].toFloat() * (1f - progress)
                        translationY = offsets[1].toFloat() * (1f - progress)
                        alpha = progress
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // The group becomes visible here, but the list alpha is set to 0 so it
                        // stays hidden during the list animator's start delay.
                        this@PSCommandPanelFragment.groupCommandPanel.visibility = View.VISIBLE
                        recyclerCommands.alpha = 0f
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                start()
            }
            // Started after the button animator. Its own startDelay makes it lag 150ms behind.
            listAnimator?.start()
        }
    }

    /**
     * The mirror of show: the list leaves first, and the close button follows.
     */
    fun hide(animated: Boolean) {
        buttonAnimator?.cancel()
        listAnimator?.cancel()

        if (animated) {
            if (offsets[0] == 0) {
                updateOffsets()
            }

            // This animator is built but not started here. The list animator's update listener
            // starts it.
            buttonAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                addUpdateListener { anim ->
                    val progress = anim.animatedValue as Float
                    btnClose.apply {
                        // The button moves out toward the measured offsets while fading out. This
                        // reverses the show motion.
                        translationX = offsets[0].toFloat() * progress
                        translationY = offsets[1].toFloat() * progress
                        alpha = 1f - progress
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                    }

                    // The panel is hidden, and both animators released, only once the close button
                    // has finished moving.
                    override fun onAnimationEnd(animation: Animator) {
                        groupCommandPanel.visibility = View.INVISIBLE
                        buttonAnimator = null
                        listAnimator = null
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
            }
            // The list slides out 24dp, down in landscape or left in portrait, while fading to
            // alpha 0.
            listAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 250
                addUpdateListener { anim ->
                    val progress = anim.animatedValue as Float
                    recyclerCommands.apply {
                        if (isLandscape) {
                            translationY = AndroidUtils.dpToPx(24f) * progress
                        } else {
                            translationX = -progress * AndroidUtils.dpToPx(24f)
                        }
                        alpha = 1f - progress
                    }

                    // The close button starts moving once the list is a third of the way out
                    if (progress >= 1f / 3f && buttonAnimator?.isStarted != true) {
                        buttonAnimator?.start()
                    }
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Clicks are disabled as soon as hiding starts, so taps cannot land on a
                        // disappearing panel.
                        btnClose.isClickable = false
                        recyclerCommands.isClickable = false
                    }

                    override fun onAnimationEnd(animation: Animator) {
                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }
                })
                start()
            }
        } else {
            // Without animation the panel is hidden and made unclickable at once.
            groupCommandPanel.visibility = View.INVISIBLE
            btnClose.isClickable = false
            recyclerCommands.isClickable = false
        }
    }

    /**
     * Used from player and error callbacks, so the change is posted to the UI thread. It does
     * nothing if pos is null or the fragment has no context.
     */
    private fun showCommandFinishedPlaying(pos: Int?) {
        pos?.let { position ->
            context?.runOnUiThread {
                items[position].isSelected = false
                adapter.notifyAdapterItemChanged(position)
            }
        }
    }

    /**
     * Implemented by the host to react to the close button and to face toggles.
     */
    interface OnClickListener {
        fun onCloseClicked()
        fun onFaceToggled()
    }

    companion object {
        /**
         * Takes the fragment as an argument. It returns at once if the microphone is already
         * attached. On success it selects the talk item, and on error it shows the failure dialog.
         */
        fun startPushToTalk(fragment: PSCommandPanelFragment) {
            if (fragment.isPushToTalkActive()) {
                return
            }
            fragment.parentStation?.pushToTalk?.let { session ->
                session.start(ErrorCallback {
                    if (it == null) {
                        fragment.setTalkItemActive(true)
                    } else {
                        CommonDialog.showFailureDialog(
                            fragment.requireActivity()
                        )
                    }
                })
            }
        }
    }
}
