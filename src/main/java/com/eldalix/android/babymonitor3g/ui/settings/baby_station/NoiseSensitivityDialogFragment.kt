/*
 * Dialog that lets the user choose a microphone sensitivity while a live noise meter shows
 * incoming levels. Picking a radio item writes that level to the settings at once, so the meter
 * reacts straight away. The level read in onCreateDialog is written back in onDismiss unless OK
 * has replaced it first. The fragment joins the settings listeners in onResume and leaves in
 * onPause, going through pendingListener or setListener while those listeners are notifying.
 */
package com.eldalix.android.babymonitor3g.ui.settings.baby_station

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.extensions.getMicSensitivityString
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.baby_station.BabyStationViewModel
import com.eldalix.android.babymonitor3g.ui.dialogs.BaseDialogFragment
import com.eldalix.android.babymonitor3g.view.AbstractNoiseMeter
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationMicSensitivitySettings
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStationMicSensitivitySettingsListener
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel

class NoiseSensitivityDialogFragment : BaseDialogFragment(), BabyStationMicSensitivitySettingsListener {

    lateinit var mNoiseMeter : AbstractNoiseMeter
    private val viewModel: BabyStationViewModel by activityViewModels()

    /**
     * Labels whose string is null are dropped, so array positions need not match enum order; that
     * is why selections are mapped back by label.
     */
    private val sensitivityNames = MicSensitivityLevel.values().map { it.getMicSensitivityString(MyApp.appContext) }.filterNotNull().toTypedArray()

    lateinit var micSensitivitySettings : BabyStationMicSensitivitySettings
    lateinit var selectedSensitivity: MicSensitivityLevel

    /**
     * Forwards each measured dB value from the settings listener to the meter.
     */
    override fun onNoiseLevelChanged(dbValue: Double) {
        mNoiseMeter.setNoiseLevel(dbValue)
    }

    fun onMicSensitivityChanged() {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(activity!!, R.style.RoundedAlertDialog)

        val currentSensitivity = viewModel.babyStation.settings.getMicSensitivity()
        val currentSensitivityString = currentSensitivity.getMicSensitivityString(MyApp.appContext)
        // indexOf gives -1 when the current level has no label in the list; coercing to 0
        // preselects the first entry.
        val preselectedItem = sensitivityNames.indexOf(currentSensitivityString).coerceAtLeast(0)

        builder
            .setTitle(R.string.noise_sensitivity_title)
            .setSingleChoiceItems(sensitivityNames, preselectedItem) { _, which ->
                val selectedItem = sensitivityNames[which]
                // Finds the level by its label; if no level matches, the setting stays unchanged.
                MicSensitivityLevel.values().firstOrNull { it.getMicSensitivityString(MyApp.appContext) == selectedItem }?.let {
                    micSensitivitySettings.settings.setMicSensitivity(it.value)
                }
            }

        val dialogContentView = activity!!.layoutInflater.inflate(R.layout.fragment_noise_sensitivity, null)
        mNoiseMeter = dialogContentView.findViewById<NoiseMeterSetupSensitivity>(R.id.noiseMeter)


        micSensitivitySettings = viewModel.babyStation.micSensitivitySettings
        // Snapshot taken before any selection, so onDismiss can restore it.
        selectedSensitivity = micSensitivitySettings.settings.getMicSensitivity()

        dialogContentView.findViewById<Button>(R.id.btnOk).setOnClickListener {
            // OK adopts the level that is currently applied, so the write in onDismiss keeps it.
            selectedSensitivity = micSensitivitySettings.settings.getMicSensitivity()
            dismiss()
        }

        dialogContentView.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            // Cancel leaves the snapshot untouched, so onDismiss reverts any radio selections.
            dismiss()
        }


        builder.setView(dialogContentView)

        return builder.create()
    }

    // Applies the kept level on every dismiss, so cancelling restores the previous one
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        micSensitivitySettings.settings.setMicSensitivity(selectedSensitivity.value)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()


        micSensitivitySettings.listeners.let {
            if (it.notifying) {
                // While the listeners are notifying, removal goes through setListener rather than
                // clearing the field directly.
                it.setListener(null)
            }else {
                it.listener = null
            }
        }

    }

    override fun onResume() {
        super.onResume()



        // The listener slot depends on the state of the safe listener
        micSensitivitySettings.listeners.let {
            if (it.notifying) {
                // A resume during notification parks the fragment in pendingListener instead of
                // replacing the active listener.
                it.pendingListener = this
            }else {
                it.listener = this
            }
        }


    }

}
