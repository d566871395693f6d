/*
 * Builds the parent station's sound alert preference screen, with a switch for audio notifications
 * and a list of notification tunes, both read at start from the settingsManager of a
 * ParentStationSettingsEditor. Toggling the switch writes the flag to the defaults store and
 * enables or disables the tune list. Choosing a tune writes its key. Opening the tune list shows
 * SelectAudioAlertDialogFragment instead of the stock list dialog. When that dialog reports
 * RESULT_OK, the list's value is synced from the editor again, and the editor's player is released
 * when the fragment is destroyed.
 */
package com.eldalix.android.babymonitor3g.ui.settings.parent_station

import android.app.Activity
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setupToolbarNavigation
import com.eldalix.android.babymonitor3g.extensions.title
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.AbstractDialogFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.SelectAudioAlertDialogFragment
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.AudioNotificationTune
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationSettingsEditor

class SoundAlertSettingsFragment : BasePreferenceFragment(),
    AbstractDialogFragment.FinishDialogListener {
    /**
     * Shared by every handler below; its player must be released in onDestroy.
     */
    private val settingsEditor = ParentStationSettingsEditor()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_sound_alert_settings, rootKey)

        // The non-null assertion throws if the preference XML lacks this key.
        val notificationEnabled =
            findPreference<SwitchPreference>(getString(R.string.preference_key_audio_notification_enabled))!!
        notificationEnabled.isChecked = settingsEditor.settingsManager.isNotificationEnabled()
        val notificationType =
            findPreference<ListPreference>(getString(R.string.preference_key_audio_notification_tune))!!

        // Both arrays are mapped from the same values() array, so titles and keys line up by
        // index: the tune at index 0 supplies both entries[0] and entryValues[0].
        AudioNotificationTune.values().apply {
            // entries are the tunes' titles, entry values their stored keys
            notificationType.entries = map { it.title() }.toTypedArray()
            notificationType.entryValues = map { it.key }.toTypedArray()
            notificationType.value = settingsEditor.notificationTune.key

            // When notifications are off, the tune list starts disabled.
            val shouldEnable = settingsEditor.settingsManager.isNotificationEnabled()
            notificationType.isEnabled = shouldEnable
        }

        // Preference.performClick runs the switch's own toggle before this listener, so isChecked
        // already holds the new state.
        notificationEnabled.setOnPreferenceClickListener {
            val shouldEnable = notificationEnabled.isChecked
            // The flag is stored as the string "true" or "false".
            settingsEditor.settingsManager.defaults.putValue(
                "audioNotificationEnabled",
                shouldEnable.toString(),
                false
            )

            // Keeps the tune list enabled only while notifications are on.
            notificationType.isEnabled = shouldEnable

            true
        }

        // newValue is one of the keys set as entryValues, so fromKey maps it back to a tune;
        // returning true lets the list keep the new value.
        notificationType.setOnPreferenceChangeListener { preference, newValue ->
            val selectedTune = AudioNotificationTune.fromKey(newValue as String)
            settingsEditor.settingsManager.defaults.putValue(
                "audioNotificationTune",
                selectedTune.key,
                false
            )

            true
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The player belongs to the editor this fragment owns, so it is released here.
        settingsEditor.player.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.connection_alert_title)
        // The toolbar's navigation button pops this screen off the back stack.
        setupToolbarNavigation(toolbar, View.OnClickListener {
            findNavController().popBackStack()
        })

    }

    /**
     * Only a RESULT_OK from the tune dialog is handled; other tags and results are ignored.
     */
    override fun onDialogFinished(dialogTag: String, result: Int) {
        when (dialogTag) {
            "SelectAudioAlertDialogFragment" -> {
                when (result) {
                    Activity.RESULT_OK -> {
                        val notificationType =
                            findPreference<ListPreference>(getString(R.string.preference_key_audio_notification_tune))!!
                        // Syncs the list's shown value with the editor's current tune.
                        notificationType.value = settingsEditor.notificationTune.key
                    }
                }
            }
        }
    }

    override fun onDisplayPreferenceDialog(preference: Preference) {
        when (preference.key) {
            getString(R.string.preference_key_audio_notification_tune) -> {
                // This tag must match the one checked in onDialogFinished.
                SelectAudioAlertDialogFragment()
                    .show(childFragmentManager, "SelectAudioAlertDialogFragment")
            }
            else -> super.onDisplayPreferenceDialog(preference)
        }
    }
}
