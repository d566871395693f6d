/*
 * Shows a fixed very-low-battery notice through AbstractDialogFragment. The init block fills in
 * the title, message, OK text and image from resources, turns progress off and closes the dialog
 * on a button click.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.view.View
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R

class LowBatteryDialogFragment : AbstractDialogFragment() {

    /**
     * Strings come from MyApp's application context because the fragment is not yet attached to a
     * context while it is being constructed.
     */
    init {
        title = MyApp.getAppContext().getString(R.string.very_low_battery_dialog_title)
        message = MyApp.getAppContext().getString(R.string.very_low_battery_dialog_message)
        secondaryButtonText = MyApp.getAppContext().getString(R.string.button_ok)
        showProgress = false
        imageResId = R.drawable.img_ds_low_battery
        buttonClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                // A plain dismiss, so no result is sent back to anyone.
                dismiss()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroyCleanup() {

    }

    companion object
}
