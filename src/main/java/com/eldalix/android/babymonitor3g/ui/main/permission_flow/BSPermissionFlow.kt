/*
 * Runs the baby station's permission flow: an optional rationale list dialog, then the microphone
 * request, then the camera request after 100 ms, then a check for notification policy access that
 * may show a Do Not Disturb dialog. That dialog reports back through onSettingsClicked and
 * onDismissed, and the settings screen reports back through onActivityResult. The flow ends in
 * finishFlow, which notifies a listening parent fragment, or in removeFromParent, which removes
 * the fragment silently. The started flag and the dialog tag check stop onStart from running the
 * flow twice.
 */
package com.eldalix.android.babymonitor3g.ui.main.permission_flow

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.provider.Settings
import androidx.annotation.RequiresApi
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.extensions.showDialogFragment
import com.eldalix.android.babymonitor3g.manager.PermissionManager
import com.eldalix.android.babymonitor3g.ui.dialogs.DoNotDisturbDialogFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.PermissionDialog
import com.eldalix.android.babymonitor3g.ui.dialogs.PermissionListDialogFragment

class BSPermissionFlow : Fragment(), DoNotDisturbDialogFragment.Listener {
    /**
     * A parent fragment implementing this hears only about ends that go through finishFlow, not
     * about silent removals.
     */
    interface Listener {
        fun onFlowFinished()
    }

    private val settings = MyApp.settingsManager

    /**
     * Set when onStart begins the flow and cleared in removeFromParent, so returning from another
     * activity does not restart a running flow.
     */
    private var started = false

    /**
     * Non-null while the list dialog is showing; a denied microphone request ends the flow only
     * when this is null.
     */
    private var permissionDialog: PermissionListDialogFragment? = null

    /**
     * Dismisses the list dialog before removing the fragment, so no dialog outlives the flow.
     */
    private fun finishFlow() {
        permissionDialog?.dismiss()
        permissionDialog = null

        removeFromParent()

        //let the parent fragment know that the flow is over, if it listens
        (parentFragment as? Listener)?.onFlowFinished()
    }

    private fun removeFromParent() {
        parentFragmentManager.beginTransaction().apply {
            remove(this@BSPermissionFlow)
            commit()
        }
        started = false
    }

    @RequiresApi
    override fun onSettingsClicked() {
        // 1010 is the request code that onActivityResult matches.
        startActivityForResult(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS), 1010)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            //request code used when opening the do not disturb settings
            1010 -> {
                // Without access the fragment stays in place and the flow does not finish.
                if (PermissionManager.hasNotificationPolicyAccess(requireActivity())) {
                    finishFlow()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A Do Not Disturb dialog already present in the child manager means the flow is still in
        // progress.
        if (!started && childFragmentManager.findFragmentByTag("DoNotDisturbDialogFragment") == null) {
            started = true

            var shouldShowPermissionListDialog = false

            //show dialog describing permissions unless the item has been already shown
            if (!settings.preferences.getBoolean("first_time_rationale_shown", false)) {
                //if at least one of the permissions is missing, show permission list dialog
                shouldShowPermissionListDialog = !PermissionManager.hasMicrophonePermission(requireActivity()) || !PermissionManager.hasCameraPermission(requireActivity()) ||
                        !PermissionManager.hasNotificationPolicyAccess(requireActivity())
            }

            // For example, with the flag unset and only the camera missing, the list dialog is
            // shown; once the flag is set, the runtime requests start directly.
            if (shouldShowPermissionListDialog) {
                val dialog = PermissionListDialogFragment().apply {
                    // Setting the flag here means the list dialog keeps appearing on later starts
                    // until the user confirms it once.
                    onConfirm = {
                        askForRuntimePermissions(this@BSPermissionFlow)

                        //mark the item as already shown
                        settings.preferences.edit {
                            putBoolean("first_time_rationale_shown", true)
                        }
                    }
                    // Dismissing the dialog removes the flow without calling onFlowFinished.
                    onDismissCallback = {
                        permissionDialog = null

                        removeFromParent()
                    }
                }
                showDialogFragment(childFragmentManager, dialog, false)
                permissionDialog = dialog
            } else {
                askForRuntimePermissions(this@BSPermissionFlow)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismissed(doNotAskAgain: Boolean) {
        // checkDoNotDisturb reads this flag and then skips the dialog on later runs.
        if (doNotAskAgain) settings.preferences.edit { putBoolean("dnd_dialog_do_not_ask_again", true) }

        finishFlow()
    }

    companion object {

        /**
         * Each request is made only after the previous one has an answer; a camera grant or denial
         * both lead to checkDoNotDisturb.
         */
        fun askForRuntimePermissions(host: BSPermissionFlow) {
            PermissionManager.askForMicrophonePermission(host, onGranted = {
                Handler().postDelayed({
                    PermissionManager.askForCameraPermission(host, onGranted = {
                        checkDoNotDisturb(host)
                    }, onDenied = {
                        checkDoNotDisturb(host)
                    }, showsDialog = false)
                }, 100)
            }, onDenied = {
                //without the permission list dialog there is nothing left to show
                if (host.permissionDialog == null) {
                    // Removes the fragment silently, so onFlowFinished is not called.
                    host.removeFromParent()
                }
            }, isForBabyStation = true)
        }

        private fun checkDoNotDisturb(host: BSPermissionFlow) {
            // Notification policy access is checked only from API 23; below that the flow simply
            // finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!PermissionManager.hasNotificationPolicyAccess(host.requireActivity()) &&
                    !host.settings.preferences.getBoolean("dnd_dialog_do_not_ask_again", false)
                ) {
                    // The second argument is true on later showings and false the first time, and
                    // the first showing sets dnd_dialog_shown.
                    if (host.settings.preferences.getBoolean("dnd_dialog_shown", false)) {
                        PermissionDialog.showDoNotDisturbDialog(
                            host,
                            true
                        )
                    } else {
                        PermissionDialog.showDoNotDisturbDialog(
                            host,
                            false
                        )

                        host.settings.preferences.edit {
                            putBoolean("dnd_dialog_shown", true)
                        }
                    }
                } else {
                    // Reached when access is already granted or the user chose not to be asked
                    // again.
                    host.finishFlow()
                }
            } else {
                host.finishFlow()
            }
        }
    }
}
