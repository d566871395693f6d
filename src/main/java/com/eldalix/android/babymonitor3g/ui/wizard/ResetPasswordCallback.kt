/*
 * Handles the result of a direct password reset by moving to the UI thread. It shows the reset
 * error dialog on failure and the check-inbox toast on success, and shows nothing if the fragment
 * has no activity by then.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.widget.Toast
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountResetPasswordCallback
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountResetPasswordError

class ResetPasswordCallback(private val fragment: WizardLoginWithFamilyAccountFragment) :
    CloudAccountResetPasswordCallback {

    override fun onCompleted(error: CloudAccountResetPasswordError?) {
        fragment.activity?.runOnUiThread {
            if (error != null) {
                WizardLoginWithFamilyAccountFragment.showResetPasswordError(fragment, error)
            } else Toast.makeText(
                fragment.context,
                fragment.getString(R.string.forgot_password_check_inbox_text),
                Toast.LENGTH_LONG
            ).show()
        }
    }
}
