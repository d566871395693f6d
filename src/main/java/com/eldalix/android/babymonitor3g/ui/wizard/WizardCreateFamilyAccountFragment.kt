/*
 * Collects an email, password and family name for a new family account, checks them on the device,
 * and sends them to the "signUp" cloud function when an account is already logged in. The create
 * button runs validateForm, shows progress and calls ParseCloud. The reply goes through
 * CloudAccount.handleSignUpResponse into a CloudAccountLogInCallback, which runs on the UI thread
 * and either shows an error dialog or asks for a purchase upload and moves on. The
 * shownOutsideWizard flag is read once from the arguments. It decides whether the toolbar closes
 * the dialog and whether success opens the congratulations dialog or sends a wizard event.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.isValidEmail
import com.eldalix.android.babymonitor3g.extensions.showDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import app.util.Utilities

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.purchases.PurchaseFlow
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.view.ButtonProgressView
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountLogInCallback
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountLogInError
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser

import java.util.Locale

import org.greenrobot.eventbus.EventBus

class WizardCreateFamilyAccountFragment : WizardBaseKeyboardFragment() {
    companion object {
        /**
         * Runs every check instead of stopping at the first failure, so each bad field shows its
         * own error. Each failing check also requests focus, so focus ends on the last failing
         * field in email, password, family name order. Returns true only if all checks pass.
         * Example: a valid email, password "abc" (3 chars) and a blank family name give the
         * too-short error on the password, focus on the family name, and false.
         */
        private fun WizardCreateFamilyAccountFragment.validateForm(): Boolean {
            val fragmentView = requireView()

            // Old errors are cleared first, so a field fixed since the last attempt loses its
            // message.
            fragmentView.findViewById<TextInputLayout>(R.id.textInputLayoutEmail)?.error = null
            fragmentView.findViewById<TextInputLayout>(R.id.textInputLayoutPassword)?.error = null
            fragmentView.findViewById<TextInputLayout>(R.id.textInputLayoutFamilyName)?.error = null

            // Trimmed, so spaces typed around the address do not affect the check.
            val email = fragmentView.findViewById<TextInputEditText>(R.id.etEmailAddress).text?.trim().toString()

            var pass = true
            if (!email.isValidEmail()) {
                pass = false
                fragmentView.findViewById<TextInputLayout>(R.id.textInputLayoutEmail)?.error =
                    getString(R.string.entered_email_is_not_valid)
                fragmentView.findViewById<TextInputEditText>(R.id.etEmailAddress)?.requestFocus()
            }

            val password = fragmentView.findViewById<TextInputEditText>(R.id.etPassword).text?.trim().toString()
            if (password.isBlank()) {
                pass = false
                fragmentView.findViewById<TextInputLayout>(R.id.textInputLayoutPassword)?.error =
                    getString(R.string.entered_password_is_not_valid)
                fragmentView.findViewById<TextInputEditText>(R.id.etPassword)?.requestFocus()
            }

            // This is not an else branch. An empty password fails both checks, and this message,
            // formatted with the minimum of 5, replaces the blank one. A password of 5 characters
            // passes.
            if (password.length < 5) {
                pass = false
                fragmentView.findViewById<TextInputLayout>(R.id.textInputLayoutPassword)?.error =
                    getString(R.string.entered_password_is_to_short, 5)
                fragmentView.findViewById<TextInputEditText>(R.id.etPassword)?.requestFocus()
            }
            val familyName = fragmentView.findViewById<TextInputEditText>(R.id.etNewFamilyName).text?.trim().toString()

            if (familyName.isBlank()) {
                pass = false
                fragmentView.findViewById<TextInputLayout>(R.id.textInputLayoutFamilyName)?.error =
                    getString(R.string.entered_family_name_is_not_valid)
                fragmentView.findViewById<TextInputEditText>(R.id.etNewFamilyName)?.requestFocus()
            }

            return pass
        }
    }


    /**
     * True when this screen is opened as a standalone dialog rather than as a wizard step.
     */
    private var shownOutsideWizard = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        return inflater.inflate(R.layout.fragment_wizard_create_family_account, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the arguments or the key are missing, the flag stays false.
        arguments?.let { bundle ->
            shownOutsideWizard = bundle.getBoolean("isShownOutsideWizard") == true
        }

        if (shownOutsideWizard) {
            // Only in standalone mode does the toolbar's navigation icon close this dialog.
            view.findViewById<Toolbar?>(R.id.wizardToolbar)?.setNavigationOnClickListener {
                dismiss()
            }
        }

        // Posts to the default EventBus a request for SOFT_INPUT_ADJUST_RESIZE, so the window
        // resizes when the soft keyboard opens over the form.
        EventBus.getDefault().post(WizardEvent.ChangeSoftInputMode().apply {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        })

        view.findViewById<ButtonProgressView>(R.id.btnCreateFamilyAccount).setTitle(getString(R.string.button_create))


        view.findViewById<MaterialButton>(R.id.btnAlreadyHaveAccount).setOnClickListener {

            // The standalone flag is passed on, so the login screen receives the same mode; an
            // empty string goes in the second argument.
            val fragment = WizardLoginWithFamilyAccountFragment.newInstance(shownOutsideWizard, "")
            showDialogFragment(parentFragmentManager, fragment, true)
        }

        view.findViewById<ButtonProgressView>(R.id.btnCreateFamilyAccount).setOnClickListener {
            // Nothing is sent when validation fails; the user sees the field errors set by
            // validateForm instead.
            if (validateForm()) {

                view.findViewById<ButtonProgressView>(R.id.btnCreateFamilyAccount).showProgress()

                val guest = CloudAccount.getLoggedInAccount()

                // The sign-up request is only made while CloudAccount reports a logged-in account.
                if (guest != null) {
                    val onCompleted = object : CloudAccountLogInCallback {
                        override fun onCompleted(error: CloudAccountLogInError?) {
                            // runOnUiThread moves the view and dialog work onto the main thread.
                            // If the fragment has no activity at that point, nothing in this block
                            // runs.
                            activity?.runOnUiThread {
                                if (error != null) {
                                    // Progress is hidden only on error; on success the button is
                                    // left as is while the next step opens.
                                    view.findViewById<ButtonProgressView>(R.id.btnCreateFamilyAccount)
                                        .hideProgress()

                                    // Two known errors get their own messages; any other error
                                    // gets the generic sign-up failure message.
                                    when (error) {
                                        CloudAccountLogInError.invalidEmailOrPassword -> {
                                            CommonDialog.showMessageDialog(
                                                requireActivity(),
                                                title = getString(R.string.invalid_email_title),
                                                message = getString(R.string.entered_email_is_not_valid),
                                                positiveReaction = {}
                                            )
                                        }
                                        CloudAccountLogInError.emailAlreadyExists -> {
                                            CommonDialog.showMessageDialog(
                                                requireActivity(),
                                                title = null,
                                                message = getString(R.string.dialog_signup_failed_already_exists_subtitle),
                                                positiveReaction = {}
                                            )
                                        }
                                        else -> {
                                            CommonDialog.showMessageDialog(
                                                requireActivity(),
                                                title = null,
                                                message = getString(R.string.dialog_signup_failed_subtitle),
                                                positiveReaction = {}
                                            )
                                        }
                                    }
                                } else {

                                    (parentFragment as? PurchaseFlow)?.uploadPurchase()


                                    // Runs after any PurchaseFlow parent has been asked to upload
                                    // its purchase. In standalone mode it opens the
                                    // congratulations dialog; in wizard mode it sends wizard event
                                    // 17 on the default EventBus.
                                    if (shownOutsideWizard) {
                                        showDialogFragment(parentFragmentManager, WizardCreateFamilyCongratulationsFragment(), true)
                                    } else {
                                        Utilities.sendWizardEvent(17, EventBus.getDefault())
                                    }
                                }
                            }
                        }
                    }

                    // The fields are read again rather than reused from validateForm, and trimmed
                    // the same way.
                    val newFamilyName = requireView().findViewById<TextInputEditText>(R.id.etNewFamilyName).text?.trim().toString()
                    // The email is lowercased with the root locale before sending.
                    val email = requireView().findViewById<TextInputEditText>(R.id.etEmailAddress).text?.trim().toString().lowercase(Locale.ROOT)
                    val password = requireView().findViewById<TextInputEditText>(R.id.etPassword).text?.trim().toString()


                    // These keys are the parameters sent to the signUp cloud function.
                    val actualMap = HashMap<String, Any>()
                    actualMap["familyName"] = newFamilyName
                    actualMap["email"] = email
                    actualMap["password"] = password

                    // The raw reply and any exception go to CloudAccount.handleSignUpResponse
                    // together with onCompleted.
                    ParseCloud.callFunction(
                        "signUp", actualMap
                    ) { response_email, e ->
                        CloudAccount.handleSignUpResponse(
                            onCompleted,
                            response_email,
                            e
                        )
                    }
                }


            }
        }

        // Prefill is posted so it runs on the view's queue after setup. With a logged-in account,
        // the email comes from the current user's "optionalEmail" data and the family name from
        // the account. Without one, both fields get null text. The password field is always
        // emptied.
        view.findViewById<TextInputEditText>(R.id.etEmailAddress).post {
            val guest = CloudAccount.getLoggedInAccount()

            view.findViewById<TextInputEditText>(R.id.etEmailAddress).setText(
                guest?.let {
                    ParseCurrentUser.getCurrentUser().data.get("optionalEmail") as String?
                }
            )

            view.findViewById<TextInputEditText>(R.id.etPassword).setText("")
            view.findViewById<TextInputEditText>(R.id.etNewFamilyName).setText(
                guest?.familyName
            )
        }


        // A separate posted task clears the error labels on all three layouts, so the form opens
        // with no errors showing.
        view.findViewById<TextInputLayout>(R.id.textInputLayoutEmail).post {
            view.findViewById<TextInputLayout>(R.id.textInputLayoutEmail).error = null
            view.findViewById<TextInputLayout>(R.id.textInputLayoutPassword).error = null
            view.findViewById<TextInputLayout>(R.id.textInputLayoutFamilyName).error = null
        }


        // Hands the header image, main layout and scroll view to the base class keyboard handling;
        // its second argument is left null.
        setupViewsForKeyboard(
            view.findViewById<AppCompatImageView>(R.id.imageView),
            null,
            view.findViewById<ConstraintLayout>(R.id.mainLayout),
            view.findViewById<ScrollView>(R.id.scrollView)
        )

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
