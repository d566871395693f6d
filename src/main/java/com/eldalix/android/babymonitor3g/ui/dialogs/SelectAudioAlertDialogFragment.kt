/*
 * Shows a single-choice list of notification tunes, plays a preview of each tune when it is
 * tapped, and saves the choice to the parent-station settings only when the positive button is
 * pressed. The pending choice starts as the saved tune. Every preview uses the editor's one
 * player, which is released when the fragment is destroyed.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.title
import androidx.appcompat.app.AlertDialog
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.audio.files.OggParseException
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.AudioNotificationTune
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationSettingsEditor
import java.io.File
import java.io.IOException

class SelectAudioAlertDialogFragment : AbstractDialogFragment() {
    companion object {
        private const val TAG = "SelectAudioAlertDialogFragment"
    }

    private val settingsEditor =
            ParentStationSettingsEditor()

    /**
     * Pending choice. Cancel leaves the saved setting untouched because only the positive branch
     * copies this value back.
     */
    private var audioNotificationTune = settingsEditor.notificationTune


    /**
     * The title and button texts are set at construction from the application context, so they
     * exist before onCreateDialog reads them.
     */
    init {
        title = MyApp.getAppContext().getString(R.string.sound_type_title)
        primaryButtonText = MyApp.getAppContext().getString(R.string.button_ok)
        secondaryButtonText = MyApp.getAppContext().getString(R.string.button_cancel)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> {
                    // Save the pending tune, then close the dialog and report TAG with the button
                    // code to the listener.
                    settingsEditor.notificationTune = audioNotificationTune
                    dismiss()
                    listener?.onDialogFinished(TAG, which)
                }
                DialogInterface.BUTTON_NEGATIVE -> {
                    dialog.dismiss()
                }
                else -> {
                }
            }
        }

        return AlertDialog.Builder(activity!!, R.style.RoundedAlertDialog)
            .setTitle(title)
            .setSingleChoiceItems(
                AudioNotificationTune.values().map { it.title() }.toTypedArray(),
                AudioNotificationTune.values().indexOf(audioNotificationTune)
            ) { _, which ->
                val audioNotificationTune = AudioNotificationTune.values()[which]

                // Preview the selected tune
                with(settingsEditor.player) {
                    // Stop any running preview first so two tunes never overlap when the user taps
                    // rows quickly.
                    if (active) stop()

                    // A tune file that cannot be opened or parsed is only logged, and the row
                    // still becomes the pending choice below.
                    try {
                        setFile(File(audioNotificationTune.startFilePath))
                        play()
                    } catch (e: IOException) {
                        ParentStationSettingsEditor.logger.severe("Could not open OGG file.")
                        e.printStackTrace()
                    } catch (e: OggParseException) {
                        ParentStationSettingsEditor.logger.severe("Could not parse OGG file.")
                        e.printStackTrace()
                    }
                }

                this.audioNotificationTune = audioNotificationTune
            }
            .setPositiveButton(primaryButtonText, listener)
            .setNegativeButton(secondaryButtonText, listener)
            .create()
    }

    override fun onDestroy() {
        super.onDestroy()
        settingsEditor.player.release()
    }
}
