/*
 * Login screen for a family cloud account, used either inside the setup wizard or outside it, and
 * optionally tied to an already known address. Both settings come from the arguments built by
 * newInstance and are read in onViewCreated. The login button runs validateFields and then
 * CloudAccount.logInWithEmail; the callback returns to the UI thread and either shows an error
 * dialog or routes the success. Outside the wizard a success goes to the parent PurchaseFlow and
 * loginListener; inside it, a NewFamilyCreateEvent is posted, the wizard fragment is removed and
 * the app navigates to the main screen.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import androidx.navigation.findNavController
import com.eldalix.android.babymonitor3g.extensions.isValidEmail
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.purchases.PurchaseFlow
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.main.MainFragmentDirections
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountLogInCallback
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountLogInError
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountResetPasswordError
import kotlinx.android.synthetic.main.fragment_wizard_login_with_family_account.*
import org.greenrobot.eventbus.EventBus

class WizardLoginWithFamilyAccountFragment : WizardBaseKeyboardFragment() {
    /**
     * Read from the arguments in onViewCreated; it decides both the back navigation and where a
     * successful login is routed.
     */
    private var shownOutsideWizard = false
    /**
     * Set by the host; called only after a successful login while the screen is shown outside the
     * wizard.
     */
    var loginListener: OnLoginListener? = null
    /**
     * Becomes null when the arguments lack the key, so checks use isNullOrBlank or isValidEmail.
     */
    private var existingEmail: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wizard_login_with_family_account, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Typed text survives recreation and is put back by the posted block near the end of
        // onViewCreated.
        outState.putString("email", etEmailAddress.text.toString())
        outState.putString("password", etPassword.text.toString())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let {
            shownOutsideWizard = it.getBoolean("isShownOutsideWizard")
            existingEmail = it.getString("existingEmail")
        }

        // A screen that is inside the wizard, or that is not cancelable, gets no toolbar dismiss
        // handler here.
        if (shownOutsideWizard && isCancelable) {
            wizardToolbar?.setNavigationOnClickListener {
                dismiss()
            }
        }

        // Asks the bus subscriber to switch the window to adjust-resize, so the keyboard shrinks
        // the layout instead of covering the fields.
        EventBus.getDefault().post(
            WizardEvent.ChangeSoftInputMode().apply { softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE })

        // With a known address, the editable email field is hidden and the address is shown as
        // text. validateFields copies the address back into the hidden field, so login still reads
        // etEmailAddress.
        if (!existingEmail.isNullOrBlank()) {
            imageView.setImageResource(R.drawable.img_family_account_circled)
            imageView.layoutParams.height = AndroidUtils.dpToPx(56f)
            imageView.layoutParams.width = AndroidUtils.dpToPx(56f)
            tvFamilyAccountTitle.text = getString(R.string.purchase_existing_account_title)
            tvExistingAccountSubtitle.visibility = View.VISIBLE
            textInputLayoutEmail.visibility = View.GONE
            tvExistingEmail.apply {
                visibility = View.VISIBLE
                text = existingEmail
            }
        }

        btnFamilyLoginFamilyAccount.apply {
            setTitle(getString(R.string.button_login))
            setOnClickListener {
                // Stops here with the field errors set; no request is sent and no progress is
                // shown.
                if (!validateFields(this@WizardLoginWithFamilyAccountFragment)) {
                    return@setOnClickListener
                }

                showProgress()

                // Both values are trimmed before sending, so a password typed as " abc " is sent
                // as "abc". validateFields only rejects a blank password.
                CloudAccount.logInWithEmail(etEmailAddress.text.toString().trim(), etPassword.text.toString().trim(), object :
                    CloudAccountLogInCallback {
                    override fun onCompleted(error: CloudAccountLogInError?) {
                        // The result is applied on the UI thread; if the fragment has no activity
                        // by then, nothing is done.
                        activity?.runOnUiThread {
                            if (error != null) {
                                // Progress is hidden only on failure; the success branch does not
                                // hide it.
                                hideProgress()
                                when (error) {
                                    // A wrong email or password gets its own dialog; every other
                                    // login error shares the generic failure dialog.
                                    CloudAccountLogInError.invalidEmailOrPassword -> {
                                        CommonDialog.showMessageDialog(
                                            requireActivity(),
                                            title = getString(R.string.bad_email_or_password_dialog_title),
                                            message = getString(R.string.bad_email_or_password_dialog_message),
                                            positiveReaction = {}
                                        )
                                    }
                                    else -> CommonDialog.showMessageDialog(
                                        requireActivity(),
                                        title = getString(R.string.dialog_login_failed_title),
                                        message = getString(R.string.dialog_login_failed_subtitle),
                                        positiveReaction = {}
                                    )
                                }
                            } else {

                                if (shownOutsideWizard) {
                                    (parentFragment as? PurchaseFlow)?.onAccountLoggedIn()
                                    // The parent is told first, if it is a PurchaseFlow, and then
                                    // the listener.
                                    loginListener?.onLoggedIn()
                                } else {
                                    // Uses an empty name when there is no logged-in account or no
                                    // family name.
                                    val purchaseAccount = CloudAccount.getLoggedInAccount()?.getFamilyName() ?: ""
                                    EventBus.getDefault()
                                        .post(WizardMainFragment.NewFamilyCreateEvent("should_create_new_family", purchaseAccount, etEmailAddress.text.toString().trim()))
                                    activity?.let {
                                        val wizardMainFragment =
                                            it.supportFragmentManager.findFragmentByTag("wizardMainFragment")
                                        // The wizard fragment is removed only if it is found under
                                        // that tag. The commit is asynchronous, so the removal is
                                        // only queued when the navigation below starts.
                                        if (wizardMainFragment != null) {
                                            activity?.supportFragmentManager?.let { it1 ->
                                                it1.beginTransaction().apply {
                                                    remove(wizardMainFragment)
                                                    commit()
                                                }
                                            }
                                        }

                                    }
                                    activity?.apply {
                                        this.findNavController(R.id.nav_host_fragment).navigate(MainFragmentDirections.globalToMainFragment())
                                    }
                                }
                            }
                        }
                    }
                })
            }
        }

        btnForgotPasswordFamilyAccount.setOnClickListener {
            // A valid known address skips the prompt and is reset directly, with
            // ResetPasswordCallback showing the outcome.
            if (existingEmail.isValidEmail()) {
                CloudAccount.resetPassword(existingEmail!!, ResetPasswordCallback(this))
            } else {
                // Called from a click, which is already on the UI thread, so runOnUiThread runs
                // the dialog immediately.
                activity?.runOnUiThread(ForgotPasswordDialogRunnable(this))
            }
        }

        // Posted so the restore runs after the views are set up. On a first creation there is no
        // saved state, so both fields get empty text.
        etEmailAddress.post {
            val email = savedInstanceState?.getString("email") ?: ""
            val password = savedInstanceState?.getString("password") ?: ""
            etEmailAddress.text = SpannableStringBuilder(email)
            etPassword.text = SpannableStringBuilder(password)
        }

        // Clear field errors once the layout has been posted
        textInputLayoutEmail.post {
            textInputLayoutEmail.error = null
            textInputLayoutPassword.error = null
        }

        setupViewsForKeyboard(view.findViewById(R.id.imageView), null, view.findViewById(R.id.mainLayout), view.findViewById(R.id.scrollView))
    }

    companion object {

        /**
         * The argument keys here must match the ones read in onViewCreated. A blank existingEmail
         * keeps the editable email field visible.
         */
        fun newInstance(shownOutsideWizard: Boolean, existingEmail: String): WizardLoginWithFamilyAccountFragment {
            return WizardLoginWithFamilyAccountFragment().apply {
                val args = Bundle()
                args.putBoolean("isShownOutsideWizard", shownOutsideWizard)
                args.putString("existingEmail", existingEmail)

                arguments = args
            }
        }

        @JvmStatic
        fun validateFields(fragment: WizardLoginWithFamilyAccountFragment): Boolean {
            var valid = true

            fragment.run {
                textInputLayoutEmail.error = null
                textInputLayoutPassword.error = null
            }

            if (!fragment.existingEmail.isNullOrBlank()) {
                // Overwrites whatever the hidden field holds, so the known address is what gets
                // validated and sent.
                fragment.etEmailAddress.setText(fragment.existingEmail)
            }

            if (!fragment.etEmailAddress.text.toString().trim().isValidEmail()) {
                fragment.textInputLayoutEmail.error = fragment.getString(R.string.entered_email_is_not_valid)
                fragment.etEmailAddress.requestFocus()
                valid = false
            }

            if (fragment.etPassword.text.toString().isBlank()) {
                fragment.textInputLayoutPassword.error = fragment.getString(R.string.entered_password_is_not_valid)
                fragment.etPassword.requestFocus()
                valid = false
            }

            return valid
        }

        @JvmStatic
        fun showResetPasswordError(fragment: WizardLoginWithFamilyAccountFragment, error: CloudAccountResetPasswordError) {
            // Only emailNotFound gets a specific message. Every other error uses the dialog's
            // default content.
            when (error) {
                CloudAccountResetPasswordError.emailNotFound -> {
                    // requireActivity throws if the fragment is detached; the callers shown here
                    // invoke this from inside activity?.runOnUiThread.
                    CommonDialog.showMessageDialog(
                        fragment.requireActivity(),
                        title = fragment.getString(R.string.invalid_email_title),
                        message = fragment.getString(R.string.entered_email_is_not_valid),
                        positiveReaction = {}
                    )
                }
                else -> CommonDialog.showFailureDialog(fragment.requireActivity())
            }
        }

    }

    interface OnLoginListener {
        fun onLoggedIn()
    }


}
