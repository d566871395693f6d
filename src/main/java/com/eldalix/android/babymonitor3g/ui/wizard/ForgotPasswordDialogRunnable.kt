/*
 * Prompts for an email address in an edit-text dialog and, when it passes isValidEmail, asks
 * CloudAccount to reset that account's password. The check-inbox toast appears as soon as the
 * request is sent, before any result arrives. The callback reacts only to a failure: it returns to
 * the UI thread and shows the failure through showResetPasswordError.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import com.eldalix.android.babymonitor3g.extensions.isValidEmail
import android.widget.Toast
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountResetPasswordCallback
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountResetPasswordError

class ForgotPasswordDialogRunnable(private val fragment: WizardLoginWithFamilyAccountFragment)  : Runnable {

    override fun run() {
        // The fragment must be attached when this runs, since activity!! throws otherwise.
        CommonDialog.showEditTextDialog(
            fragment.activity!!,
            fragment.getString(R.string.reset_password_dialog_title),
            fragment.getString(R.string.forgot_password_reset_message),
            { emailAddress ->
                if (emailAddress.isValidEmail()) {
                    Toast.makeText(
                        fragment.context,
                        fragment.getString(R.string.forgot_password_check_inbox_text),
                        Toast.LENGTH_LONG
                    ).show()
                    CloudAccount.resetPassword(emailAddress!!, object :
                        CloudAccountResetPasswordCallback {
                        override fun onCompleted(error: CloudAccountResetPasswordError?) {
                            // Success stays silent here because the toast has already been shown.
                            // If the fragment has lost its activity by the time an error arrives,
                            // the error is dropped.
                            if (error != null) fragment.activity?.runOnUiThread {
                                WizardLoginWithFamilyAccountFragment.showResetPasswordError(
                                    fragment,
                                    error
                                )
                            }
                        }
                    })
                } else {
                    // An invalid address sends no request; the user only sees this toast.
                    Toast.makeText(
                        fragment.context,
                        fragment.getString(R.string.entered_email_is_not_valid),
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
            positiveTitle = fragment.getString(R.string.button_send),
            hint = fragment.getString(R.string.hint_email_address),
            icon = R.drawable.ic_dialog_password_circled
        )
    }
}
