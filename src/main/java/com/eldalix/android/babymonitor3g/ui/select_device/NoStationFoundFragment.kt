/*
 * Fills the three-step help screen shown when no station was found: one headline and one text per
 * step, each read with getString from the fragment's string resources.
 */
package com.eldalix.android.babymonitor3g.ui.select_device

import android.widget.TextView
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.help.BaseThreeStepsHelpFragment

class NoStationFoundFragment : BaseThreeStepsHelpFragment() {

    override fun getNoStationMessage(): String {
        return getString(R.string.button_no_dog_station_found)
    }

    override fun setStepMessages(
        step1: TextView,
        step2: TextView,
        step3: TextView
    ) {
        step1.text = getString(R.string.no_bs_step_1_message)
        step2.text = getString(R.string.no_bs_step_2_message)
        step3.text = getString(R.string.no_bs_step_3_message)
    }

}
