/*
 * A dialog fragment shown when the connection is lost. It cannot be cancelled, shows progress, and
 * sets its image, texts and one cancel button through properties of its base class. Pressing the
 * button closes the dialog, stops MonitorService, navigates to the main screen and dismisses any
 * wizard fragment found by its tag.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.content.Intent
import android.view.View
import androidx.navigation.findNavController
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.BaseConnectedFragmentActivity
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.main.MainFragmentDirections
import com.eldalix.android.babymonitor3g.ui.wizard.WizardMainFragment

class ConnectionLostDialogFragment(): AbstractDialogFragment() {

    init {
        // The back key cannot close this dialog; only the button can.
        isCancelable = false
        showProgress = true
        imageResId = R.drawable.dialog_im_connection_error
        // Strings come from the application context because these fields are set during
        // construction, before the fragment is attached.
        title = MyApp.getAppContext().getString(R.string.connection_lost_title)
        message = MyApp.getAppContext().getString(R.string.connection_lost_message)
        secondaryButtonText = MyApp.getAppContext().getString(R.string.button_cancel)
        buttonClickListener = View.OnClickListener{
            // The dialog is dismissed first. The service stop, navigation and wizard dismissal
            // happen only when the host is a BaseConnectedFragmentActivity.
            dismiss()
            (activity as? BaseConnectedFragmentActivity)?.let {
                (activity as? BaseConnectedFragmentActivity?)?.stopService(Intent(MyApp.getAppContext(), MonitorService::class.java))
                it.findNavController(R.id.nav_host_fragment).navigate(MainFragmentDirections.globalToMainFragment())
                (it.supportFragmentManager.findFragmentByTag("wizardMainFragment") as? WizardMainFragment)?.dismiss()
            }
        }
    }

    companion object {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroyCleanup() {

    }


}
