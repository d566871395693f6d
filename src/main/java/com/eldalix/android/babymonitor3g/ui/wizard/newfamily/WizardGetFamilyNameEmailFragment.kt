/*
 * Collects a new family's name and an optional email, checks the name, and posts a
 * NewFamilyCreateEvent carrying both trimmed values on the default EventBus. On view creation it
 * asks, through a ChangeSoftInputMode event, for resize mode so the keyboard shrinks the window.
 * It then clears both fields and their errors and hands the image, subtitle, layout and scroll
 * view to the base keyboard setup. Validation runs only when the OK button is tapped.
 */
package com.eldalix.android.babymonitor3g.ui.wizard.newfamily

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.android.babymonitor3g.ui.wizard.WizardBaseKeyboardFragment
import com.eldalix.android.babymonitor3g.ui.wizard.WizardMainFragment

import org.greenrobot.eventbus.EventBus

class WizardGetFamilyNameEmailFragment : WizardBaseKeyboardFragment() {
    /**
     * Set to true once a valid create request is posted; this class never clears it.
     */
    var familyCreateRequested = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_new_family_name_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val busEvent = WizardEvent.ChangeSoftInputMode().apply {
            softInputMode = SOFT_INPUT_ADJUST_RESIZE
        }
        EventBus.getDefault().post(busEvent)

        requireView().findViewById<MaterialButton>(R.id.btnFamilyOk).setOnClickListener {
            // Only the name is validated; the email is sent trimmed even when empty, so "  Smith
            // " and "" arrive as "Smith" and "".
            if (isFamilyNameValid(this)) {
                familyCreateRequested = true
                EventBus.getDefault().post(
                    WizardMainFragment.NewFamilyCreateEvent(
                        "should_create_new_family",
                        "${requireView().findViewById<TextInputEditText>(R.id.etNewFamilyName).text}".trim(),
                        "${requireView().findViewById<TextInputEditText>(R.id.etNewFamilyEmail).text}".trim()
                    )
                )
            }
        }
        // Posting defers the reset until after onViewCreated returns, so it runs after any saved
        // field text the framework restores and the form starts empty.
        requireView().findViewById<TextInputEditText>(R.id.etNewFamilyName).post {
            requireView().findViewById<TextInputEditText>(R.id.etNewFamilyName).setText("")
            requireView().findViewById<TextInputEditText>(R.id.etNewFamilyEmail).setText("")
        }
        // Hide error on main thread
        requireView().findViewById<TextInputLayout>(R.id.textInputLayoutFamilyName).post {
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutFamilyName).error = null
            requireView().findViewById<TextInputLayout>(R.id.textInputLayoutEmailOptional).error = null
        }

        setupViewsForKeyboard(
            requireView().findViewById<AppCompatImageView>(R.id.imageView),
            requireView().findViewById<AppCompatTextView>(R.id.txtSubtitle),
            requireView().findViewById<ConstraintLayout>(R.id.mainLayout),
            requireView().findViewById<ScrollView>(R.id.scrollView)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Clears both errors first so an earlier failure does not linger, then rejects a name that is
     * empty or only whitespace by showing an error and focusing the field; the only caller passes
     * this fragment itself.
     */
    private fun isFamilyNameValid(f: WizardGetFamilyNameEmailFragment): Boolean {
        f.requireView().findViewById<TextInputLayout>(R.id.textInputLayoutFamilyName).error = null
        f.requireView().findViewById<TextInputLayout>(R.id.textInputLayoutEmailOptional).error = null

        val name = "${f.requireView().findViewById<TextInputEditText>(R.id.etNewFamilyName).text}".trim()
        if (name.isBlank()) {
            f.requireView().findViewById<TextInputLayout>(R.id.textInputLayoutFamilyName).error =
                f.getString(R.string.entered_family_name_is_not_valid)
            f.requireView().findViewById<TextInputEditText>(R.id.etNewFamilyName).requestFocus()
            return false
        }

        return true
    }
}
