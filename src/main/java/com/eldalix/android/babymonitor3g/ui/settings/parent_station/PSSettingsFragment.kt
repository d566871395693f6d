/*
 * Shows the parent station's settings screen and keeps it in step with the baby station's remote
 * settings, which it reaches through the activity-scoped ParentStationViewModel session.
 * Preferences are inflated from XML, and the noise sensitivity list is built from
 * MicSensitivityLevel values. User picks are pushed to the remote settings. The fragment listens
 * for remote changes only between onResume and onPause, and updates the avatar title and the
 * selected sensitivity when they arrive. Clicks on the avatar and sound alerts entries open other
 * screens.
 */
package com.eldalix.android.babymonitor3g.ui.settings.parent_station

import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.getMicSensitivityString
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.preference.ListPreference
import androidx.preference.Preference
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.base_fragment.BasePreferenceFragment
import com.eldalix.android.babymonitor3g.ui.parent_station.ParentStationViewModel
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.BabyStationSettingsListener
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel

class PSSettingsFragment : BasePreferenceFragment(), BabyStationSettingsListener {

    /**
     * Scoped to the activity, so this fragment shares the same session with the activity's other
     * fragments.
     */
    private val viewModel: ParentStationViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.settings)
        toolbar.setNavigationIcon(R.drawable.ic_close_cross_grey)
        toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
    }

    override fun onResume() {
        super.onResume()

        // Added here and removed in onPause, so callbacks that call findPreference arrive only
        // while the fragment is resumed.
        viewModel.getParentToBabySession().remoteSettings.addListener(this)
    }

    override fun onPause() {
        super.onPause()

        viewModel.getParentToBabySession().remoteSettings.removeListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_parent_station, rootKey)

        // The avatar may be changed only on the session's own device, so the entry is hidden
        // otherwise. The !! requires the XML to define that key.
        val isAvatarEditable = viewModel.getParentToBabySession().xmppDevice.isMyDevice
        if(!isAvatarEditable) {
            findPreference<Preference>(getString(R.string.preference_key_my_dog))!!.isVisible = false
        }

        val noiseSensitivityPreference = findPreference<ListPreference>(getString(R.string.preference_key_noise_sensitivity))!!

        // Entries and entryValues are both mapped from values() in the same order, so label i
        // matches stored value i, which is the level's number as a string.
        noiseSensitivityPreference.entries =
            MicSensitivityLevel.values().map { it.getMicSensitivityString(requireContext()) }.toTypedArray()

        noiseSensitivityPreference.entryValues =
            MicSensitivityLevel.values().map { it.value.toString() }.toTypedArray()

        noiseSensitivityPreference.setDefaultValue(false)
        noiseSensitivityPreference.setOnPreferenceChangeListener { _, newValue ->
            val level = MicSensitivityLevel.fromValue((newValue as String).toLong())
            viewModel.getParentToBabySession().remoteSettings.setMicSensitivity(level)

            true
        }
    }

    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        var result = false

        val key = preference.key
        when (key) {
            getString(R.string.preference_key_my_dog) -> {
                // Select a dog for baby station
                val avatars = viewModel.getParentToBabySession().remoteSettings.avatarsDao.findAll()
                // With no avatars stored there is nothing to pick from, so the edit screen opens
                // with no avatar and the from-parent-settings flag set.
                if(avatars.size > 0) {
                    findNavController().navigate(
                        ActionOnlyNavDirections(R.id.action_PSSettingsFragment_to_selectDogDialogFragment)
                    )
                }
                else {
                    val argument = PSSettingsFragmentDirections.ActionPSSettingsFragmentToAvatarEditFragment(null, true)
                    findNavController().navigate(argument)
                }

                result = true
            }
            getString(R.string.preference_screen_sound_alerts) -> {
                // Setup sound alerts
                findNavController().navigate(
                    ActionOnlyNavDirections(R.id.action_PSSettingsFragment_to_advancedSettingsFragment)
                )
                result = true
            }
            else -> {
                result = super.onPreferenceTreeClick(preference)
            }
        }
        return result
    }

    override fun onSettingsChanged() {
        val avatarPreference = findPreference<Preference>(getString(R.string.preference_key_my_dog))!!
        val settings = viewModel.getParentToBabySession().remoteSettings
        val avatar = settings.avatar
        // The title becomes null when the remote settings have no avatar.
        avatarPreference.title = avatar?.name
    }

    override fun onMicSensitivityChanged(level: MicSensitivityLevel) {
        val preference = findPreference<Preference>(getString(R.string.preference_key_noise_sensitivity))!!
        // Setting the value selects the matching entry. This relies on the number-string form
        // built in onCreatePreferences.
        val listPreference = preference as ListPreference
        listPreference.value = level.value.toString()
    }
}
