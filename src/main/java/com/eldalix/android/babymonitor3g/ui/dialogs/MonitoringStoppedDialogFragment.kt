/*
 * Shows a fixed monitoring-stopped notice through AbstractDialogFragment, with its text and image
 * set from resources in the init block. A button click closes it with a result tagged with this
 * class name and the clicked view's id.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.view.View
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R

class MonitoringStoppedDialogFragment : AbstractDialogFragment() {

    init {
        title = MyApp.getAppContext().getString(R.string.monitoring_stopped_dialog_title)
        message = MyApp.getAppContext().getString(R.string.monitoring_stopped_dialog_message)
        secondaryButtonText = MyApp.getAppContext().getString(R.string.button_ok)
        showProgress = false
        imageResId = R.drawable.img_monitoring_stopped
        buttonClickListener = object : View.OnClickListener {
            override fun onClick(view: View?) {
                // view!! throws if the view is null; a click listener normally receives the view
                // that was clicked.
                dismissWithResult("MonitoringStoppedDialogFragment", view!!.id)
            }
        }
    }

    override fun onDestroyCleanup() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments; every instance looks the same because all its content is set in
         * init.
         */
        fun newInstance() = MonitoringStoppedDialogFragment()
    }
}
