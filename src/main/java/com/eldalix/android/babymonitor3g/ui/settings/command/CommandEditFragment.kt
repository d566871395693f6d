/*
 * Shows a screen for creating or editing a voice command, covering its name, color, icon and
 * recorded audio, and collects every choice into one CommandEditor. The navigation args decide
 * whether the editor starts empty or from an existing command. Click hooks on the two adapters,
 * the text watcher and the record, play and stop buttons write into that editor and drive its
 * recorder and player. Button visibility changes through animated ConstraintSet swaps. Save pushes
 * the current UI values into the editor and then calls saveCommand, whose callbacks return to the
 * UI thread. The shared hasUnsavedChanges flag decides whether leaving asks the user to discard
 * changes first.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command

import android.app.ProgressDialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintSet
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.mikepenz.fastadapter.select.SelectExtension
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.manager.PermissionManager
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.settings.command.items.CommandIconItem
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.utils.hideKeyboard
import com.eldalix.android.babymonitor3g.extensions.colorRes
import com.eldalix.android.babymonitor3g.extensions.label
import com.eldalix.android.babymonitor3g.view.AmplitudeView
import com.eldalix.ttm.backend.app.tasks.commands.CommandColor
import com.eldalix.ttm.backend.app.tasks.commands.CommandEditor
import com.eldalix.ttm.backend.app.tasks.commands.CommandEditorListener
import com.eldalix.ttm.backend.app.tasks.commands.CommandEditorPlayerListener
import com.eldalix.ttm.backend.app.tasks.commands.CommandEditorRecorderListener
import com.eldalix.ttm.backend.app.tasks.commands.CommandIcon
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.database.model.DbCommand
import com.eldalix.android.babymonitor3g.ui.settings.command.items.CommandIconItem.SelectedBackground
import kotlinx.android.synthetic.main.command_edit_fragment.*
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * The fragment instance is retained, so the editor, both adapters and the dirty flag outlive view
 * recreation, while every view reference is rebound in onViewCreated.
 */
class CommandEditFragment : BaseFragment(R.layout.command_edit_fragment) {
    /**
     * Created once in onViewCreated and then reused after rotation, which is why setup checks
     * isInitialized before building anything.
     */
    lateinit var editorForCommand: CommandEditor

    private val args: CommandEditFragmentArgs by navArgs()
    /**
     * Filled once with one item per enum value in declaration order, so an item's position equals
     * its enum ordinal; select(ordinal) in onViewCreated depends on this.
     */
    val colorAdapter = FastItemAdapter<CommandColorItem>()
    val iconAdapter = FastItemAdapter<CommandIconItem>()
    /**
     * One instance is passed to every icon item, so changing its color and notifying the selected
     * icon redraws that icon in the new command color.
     */
    val selectedBackground = SelectedBackground()
    /**
     * Set to true by color or icon clicks, by starting a recording and by typing in the name
     * field; it is false only at construction.
     */
    var hasUnsavedChanges = false


    /**
     * Always consumes the back press; whether navigation happens right away or after confirmation
     * is left to leaveFragmentIfPossible.
     */
    override fun onBackPressed(): Boolean {
        leaveFragmentIfPossible()
        return true
    }

    /**
     * Locks the screen to portrait only on phones hosted by MainActivity; tablets and other host
     * activities may rotate.
     */
    override fun isPortraitOnly(): Boolean {
        return !AndroidUtils.isTablet() && activity is MainActivity
    }

    /**
     * With unsaved changes, navigation up runs only from the dialog's confirm action; otherwise it
     * happens immediately. The result is always true.
     */
    private fun leaveFragmentIfPossible(): Boolean {
        if (hasUnsavedChanges) {
            CommonDialog.showMessageDialog(
                activity!!,
                getString(R.string.discard_changes_dialog_message),
                {
                    findNavController().navigateUp()
                },
                getString(R.string.discard_changes_dialog_title)
            )
        } else {
            findNavController().navigateUp()
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it the editor and adapters, across configuration changes;
        // only the view hierarchy is rebuilt.
        retainInstance = true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only when the fragment is finally destroyed, not on rotation, because the instance
        // is retained.
        editorForCommand.release()
    }

    override fun onStart() {
        super.onStart()
        // Audio routing is active only while the fragment is started and is stopped again in
        // onStop.
        MonitorService.startAudioRouting()
    }

    override fun onStop() {
        super.onStop()
        activity?.let {
            // Closes the soft keyboard for whatever view holds focus, so it does not stay open
            // after leaving.
            hideKeyboard(it, it.currentFocus)
        }
        MonitorService.stopAudioRouting()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (toolbar as Toolbar).let { toolbar ->
            toolbar.setNavigationOnClickListener { handleNavigationClick() }
            // The rest of this method treats menu item 0 as the item to enable or disable when the
            // editor reports it is ready to save.
            toolbar.inflateMenu(R.menu.menu_avatar_edit)
            toolbar.setOnMenuItemClickListener {
                // The save item triggers save and consumes the click; any other item falls through
                // to the base options handling.
                if (it.itemId == R.id.save) {
                    save()
                    true
                } else {
                    handleOtherMenuItem(it)
                }
            }
            // One-time setup for this fragment instance; repeating it after rotation would add
            // duplicate items and click hooks to the retained adapters.
            if (!::editorForCommand.isInitialized) {
                // No command argument means a new command, shown with a close icon; otherwise the
                // editor is built from the passed command and the default navigation icon stays.
                if (args.command == null) {
                    // new command - show close button and new command title
                    toolbar.setTitle(getString(R.string.title_commands_new))
                    toolbar.setNavigationIcon(R.drawable.ic_close_cross_grey)
                    editorForCommand = CommandEditor()
                } else {
                    // edited command - show edited command title
                    toolbar.setTitle(getString(R.string.title_commands_edit))
                    editorForCommand = CommandEditor(args.command!!)
                }

                colorAdapter.getSelectExtension().isSelectable = true
                colorAdapter.addEventHook(object : ClickEventHook<CommandColorItem>() {
                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CommandColorItem>,
                        item: CommandColorItem
                    ) {
                        // Tapping the already selected color changes nothing and does not mark the
                        // screen dirty.
                        if (item.isSelected) return
                        fastAdapter.getExtension<SelectExtension<CommandColorItem>>(SelectExtension::class.java)
                            ?.let { selectExtension ->
                                if (selectExtension.selections.isNotEmpty()) {
                                    val previous = selectExtension.selections.first()
                                    selectExtension.deselect()
                                    fastAdapter.notifyItemChanged(previous)
                                }
                                selectExtension.select(position, false, false)
                                // Recolors the preview background and redraws the selected icon;
                                // first() needs an icon to be selected, which onViewCreated
                                // ensures before any click.
                                selectedBackground.selectedBackgroundColor = item.commandColor.colorRes()
                                iconAdapter.notifyItemChanged(iconAdapter.getSelectExtension().selections.first())
                                hasUnsavedChanges = true
                                editorForCommand.color =
                                    colorAdapter.getSelectExtension().selectedItems.first().commandColor
                            }
                    }

                    // Returning the item's root layout attaches the click hook to the whole row;
                    // other holder types get no hook.
                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CommandColorItem.ViewHolder) {
                            viewHolder.layout
                        } else {
                            null
                        }
                    }
                })
                for (commandColor in CommandColor.values()) {
                    colorAdapter.add(CommandColorItem(commandColor))
                }


                iconAdapter.getSelectExtension().isSelectable = true
                iconAdapter.addEventHook(object : ClickEventHook<CommandIconItem>() {
                    override fun onClick(
                        v: View,
                        position: Int,
                        fastAdapter: FastAdapter<CommandIconItem>,
                        item: CommandIconItem
                    ) {
                        // Same single-selection handling as for colors, and the name hint becomes
                        // the icon's label, so an empty name shows the icon label as its
                        // placeholder.
                        if (item.isSelected) return
                        fastAdapter.getExtension<SelectExtension<CommandIconItem>>(SelectExtension::class.java)
                            ?.let { selectExtension ->
                                if (selectExtension.selections.isNotEmpty()) {
                                    val previous = selectExtension.selections.first()
                                    selectExtension.deselect()
                                    fastAdapter.notifyItemChanged(previous)
                                }
                                etName.hint = item.commandIcon.label()
                                selectExtension.select(position, false, false)
                                hasUnsavedChanges = true
                                editorForCommand.icon =
                                    iconAdapter.getSelectExtension().selectedItems.first().commandIcon
                            }
                    }

                    override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                        return if (viewHolder is CommandIconItem.ViewHolder) {
                            viewHolder.layout
                        } else {
                            null
                        }
                    }
                })
                for (commandIcon in CommandIcon.values()) {
                    iconAdapter.add(CommandIconItem(commandIcon, selectedBackground))
                }
            }

            // The retained adapters are attached to the newly created recycler views every time
            // the view is built.
            commandColorRecyclerView.adapter = colorAdapter
            commandIconRecyclerView.adapter = iconAdapter

            // Ui might have already existed
            selectedBackground.selectedBackgroundColor = editorForCommand.color.colorRes()
            etName.setText(editorForCommand.commandName)
            colorAdapter.getSelectExtension().select(editorForCommand.color.ordinal, true, false)
            iconAdapter.getSelectExtension().select(editorForCommand.icon.ordinal, true, false)
            etName.hint =
                iconAdapter.getSelectExtension().selectedItems.first().commandIcon.label()

            // The play button is shown and the player position displayed only when the editor
            // already has audio; otherwise a record prompt is shown.
            if (editorForCommand.hasAudioFile()) {
                // Audio is available, so it can be played back.
                btnPlay.visibility = View.VISIBLE
                txtRecordTime.let {
                    it.text =
                        TimeUtilities.formatElapsedTime(editorForCommand.recorder.player.position)
                }
            } else {
                txtRecordTime.let {
                    it.text = getString(R.string.title_tap_to_record)
                }
                btnPlay.visibility = View.GONE
            }

            // Recording starts only in the permission-granted callback; the other callback passed
            // here is empty.
            btnRecord.onClick {
                PermissionManager.askForMicrophonePermission(this@CommandEditFragment, {
                    guiStartRecording()
                    // The listener is installed before startRecording is called, so the recorder's
                    // callbacks reach this UI from the very start.
                    editorForCommand.recorderListener = object : CommandEditorRecorderListener {
                        // CommandEditor calls onFinished when the recorder fails and onStarted
                        // once it has stopped and stored the file.
                        override fun onFinished() {
                            resetRecordingUi(true)
                        }

                        override fun onStarted() {
                            resetRecordingUi()
                        }

                        override fun onCurrentTimeUpdated(time: Long) {
                            txtRecordTime.text = TimeUtilities.formatElapsedTime(time)
                        }
                    }
                    editorForCommand.startRecording()
                    // Starting a recording marks the screen dirty even if it is stopped at once.
                    hasUnsavedChanges = true
                }, {}, false)
            }

            // Switches to the stop-only layout and installs the playback listener before play(),
            // so the end of playback restores the idle layout.
            btnPlay.onClick {
                showPlaybackLayout()
                editorForCommand.playerListener = object : CommandEditorPlayerListener {
                    override fun onPlaybackFinished() {
                        resetPlaybackUi()
                    }

                    override fun onPlaybackTimeUpdated(time: Long) {
                        txtRecordTime.text = TimeUtilities.formatElapsedTime(time)
                    }
                }
                editorForCommand.recorder.player.play()
            }

            // One stop button serves both modes: while recording it first stops amplitude drawing
            // and the recorder; otherwise it stops the player. Both paths then restore the idle
            // layout.
            btnStop.onClick {
                if (editorForCommand.recorder.recording) {
                    amplitudeView.drawEnabled = false
                    amplitudeView.invalidate()
                    editorForCommand.recorder.stop()
                    updateRecordingLayout()
                } else {
                    editorForCommand.recorder.player.stop()
                    updateRecordingLayout()
                }
            }

            etName.addTextChangedListener(object :
                TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Every edit marks the screen dirty and copies the text into the editor, with
                    // an empty field stored as null.
                    hasUnsavedChanges = true
                    etName.text.let {
                        if (it == null || it.isEmpty()) {
                            // EMPTY NAME IS ALLOWED. USER CAN REMOVE THE NAME. NAME IS ALSO OPTIONAL.
                            editorForCommand.commandName = null
                        } else {
                            editorForCommand.commandName =
                                etName.text.toString()
                        }
                    }
                }

            })

            // The editor reports readiness changes, and this listener toggles menu item 0 to
            // match.
            editorForCommand.listener = object : CommandEditorListener {
                override fun onReadyToSaveStateChanged(isReady: Boolean) {
                    toolbar.menu.getItem(0).isEnabled = isReady
                }
            }
            // Initial state of that item: enabled only when audio exists and no recording is in
            // progress.
            toolbar.menu.getItem(0).isEnabled =
                (editorForCommand.hasAudioFile() && !editorForCommand.recorder.recording)
        }
    }

    /**
     * The toolbar navigation icon goes through the same discard check as the back button.
     */
    private fun handleNavigationClick(): Boolean {
        leaveFragmentIfPossible()
        return true
    }

    private fun handleOtherMenuItem(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Idle layout: record is shown, stop is hidden, and play appears only when audio exists.
     * Cloning copies the current constraints so that only visibility changes, and
     * beginDelayedTransition animates the change when applyTo runs.
     */
    private fun updateRecordingLayout() {
        val mConstraintSet = ConstraintSet()
        mConstraintSet.clone(mainLayout)

        if (editorForCommand.hasAudioFile()) {
            // Audio is available, so it can be played back.
            mConstraintSet.setVisibility(R.id.btnPlay, View.VISIBLE)
            txtRecordTime.let {
                it.text =
                    TimeUtilities.formatElapsedTime(editorForCommand.recorder.player.position)
            }
        } else {
            mConstraintSet.setVisibility(R.id.btnPlay, View.GONE)
        }

        mConstraintSet.setVisibility(R.id.btnStop, View.GONE)
        mConstraintSet.setVisibility(R.id.btnRecord, View.VISIBLE)

        TransitionManager.beginDelayedTransition(mainLayout)
        mConstraintSet.applyTo(mainLayout)
    }

    /**
     * Just replace drawing layout.
     */
    private fun showPlaybackLayout() {
        // Uses the same button arrangement as the recording layout, with only stop visible, but
        // does not start the amplitude view.
        val mConstraintSet = ConstraintSet()
        mConstraintSet.clone(mainLayout)

        mConstraintSet.setVisibility(R.id.btnPlay, View.GONE)
        mConstraintSet.setVisibility(R.id.btnStop, View.VISIBLE)
        mConstraintSet.setVisibility(R.id.btnRecord, View.GONE)

        TransitionManager.beginDelayedTransition(mainLayout)
        mConstraintSet.applyTo(mainLayout)
    }

    /**
     * Switches to the recording layout and starts drawing the recorder's volume.
     */
    private fun guiStartRecording() {
        val mConstraintSet = ConstraintSet()
        mConstraintSet.clone(mainLayout)

        mConstraintSet.setVisibility(R.id.btnPlay, View.GONE)
        mConstraintSet.setVisibility(R.id.btnStop, View.VISIBLE)
        mConstraintSet.setVisibility(R.id.btnRecord, View.GONE)

        TransitionManager.beginDelayedTransition(mainLayout)
        mConstraintSet.applyTo(mainLayout)

        // The amplitude view pulls the recorder's current volume through this provider, converted
        // to Float, each time it needs a value.
        val amplitudeProvider = object :
            AmplitudeView.OnNewValueListener {
            override fun nextAmplitude(): Float {
                return editorForCommand.recorder.volume.toFloat()
            }
        }

        amplitudeView.startAmplitudeView(amplitudeProvider)
    }

    /**
     * Restores the idle layout, stops drawing and optionally shows the error dialog.
     */
    private fun resetRecordingUi(showError: Boolean = false) {
        // Restores the idle layout and disables drawing, and invalidate redraws the amplitude view
        // right away with drawing off.
        updateRecordingLayout()
        amplitudeView.let {
            it.drawEnabled = false
            it.invalidate()
        }
        if (showError) {
            CommonDialog.showFailureDialog(requireActivity())
        }
    }

    /**
     * Same idle layout as after recording; no amplitude view needs stopping because playback never
     * starts it.
     */
    private fun resetPlaybackUi(showError: Boolean = false) {
        updateRecordingLayout()
        if (showError) {
            CommonDialog.showFailureDialog(requireActivity())
        }
    }

    /**
     * Shows a non-cancelable progress dialog and then syncs the name, icon and color from the UI
     * into the editor before saving. The outcome callbacks run through runOnUiThread and do
     * nothing if the fragment has no activity by then.
     */
    private fun save() {
        val progressDialog = ProgressDialog(context, R.style.RoundedAlertDialog).also {
            it.setMessage(getString(R.string.message_dialog_commands_saving))
            it.setCancelable(false)
            it.show()
        }
        etName.text.let {
            if (it == null || it.isEmpty()) {
                // EMPTY NAME IS ALLOWED. USER CAN REMOVE THE NAME. NAME IS ALSO OPTIONAL.
                editorForCommand.commandName = null
            } else {
                editorForCommand.commandName =
                    etName.text.toString()
            }
        }
        // first() needs one selected item in each adapter, which onViewCreated ensures by
        // selecting the editor's ordinals.
        editorForCommand.icon =
            iconAdapter.getSelectExtension().selectedItems.first().commandIcon
        editorForCommand.color =
            colorAdapter.getSelectExtension().selectedItems.first().commandColor
        // On success the dialog is dismissed and the screen navigates up; on failure the dialog is
        // dismissed and the failure dialog is shown, leaving the user on this screen.
        editorForCommand.saveCommand(editorForCommand.commandName, editorForCommand.icon, editorForCommand.color, object : CommandEditor.EditCommandCallback {
            override fun onSuccess(command: DbCommand) {
                activity?.runOnUiThread {
                    progressDialog.dismiss()
                    findNavController().navigateUp()
                }
            }

            override fun onFailure(exception: Exception) {
                activity?.runOnUiThread {
                    progressDialog.dismiss()
                    CommonDialog.showFailureDialog(requireActivity())
                }
            }
        })


        // Logged only for a new command (editor.command is null) while the parent station is
        // connected. It is logged right after the save is started, before its outcome is known.
        if (StationStateManager.getInstance()
                .isParentStationConnected && editorForCommand.command == null
        ) {
            AnalyticsEventLogger.getInstance().inbound.logEvent("feature_add_command", null)
        }
    }
}
