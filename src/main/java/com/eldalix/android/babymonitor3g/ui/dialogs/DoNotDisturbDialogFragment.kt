/*
 * Shows a frameless do-not-disturb prompt with a settings button, a cancel button and an optional
 * checkbox, and reports the user's choice to its parent fragment through Listener. Each button
 * handler sets buttonDismissed before it calls the parent. Any dismissal that did not come through
 * a button is reported once as onDismissed(false).
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.content.DialogInterface
import android.content.res.ColorStateList
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.eldalix.android.babymonitor3g.R
import org.jetbrains.anko.sdk15.coroutines.onCheckedChange

class DoNotDisturbDialogFragment : DialogFragment() {
    // Set when a button closed the dialog, so onDismiss does not report it again
    private var buttonDismissed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the default dialog frame, so the inflated layout under
        // MyMaterialTheme draws everything; setStyle has to run here, before the dialog is built.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_do_not_disturb_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dismissal not started by a button, such as a back press, reports false whatever the
        // checkbox shows. parentFragment must implement Listener, or the cast throws
        // ClassCastException.
        if (!buttonDismissed) {
            (parentFragment as Listener).onDismissed(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // Clearing the flag on every start keeps a button press from an earlier showing from
        // hiding the next dismissal.
        buttonDismissed = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Configure the dialog window for the hosting activity
        dialog?.window?.let {
            setWindowColor(it, requireActivity())
        }
        dialog?.window?.setWindowAnimations(R.style.DialogAnimation)

        // The checkbox shows only when arguments contain showCheckBox = true; null arguments or a
        // missing key read as false and hide it.
        if (arguments?.getBoolean("showCheckBox") == true) {

            val checkBox: CheckBox = requireView().findViewById(R.id.checkBox)

            // While checked, the settings button is disabled and greyed out
            checkBox.onCheckedChange { _, isChecked ->
                val button: Button = requireView().findViewById(R.id.btnSettings)
                button.isEnabled = !isChecked
                if (isChecked) {
                    button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(button.context, R.color.black_08))
                    button.setTextColor(ContextCompat.getColor(button.context, R.color.black_30))

                } else {
                    // Unchecking brings back the enabled look: a primary_base background with
                    // white text.
                    button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(button.context, R.color.primary_base))
                    button.setTextColor(ContextCompat.getColor(button.context, R.color.white))
                }
            }
        } else {
            val checkBox: CheckBox = requireView().findViewById(R.id.checkBox)
            // GONE rather than INVISIBLE, so the hidden checkbox takes no layout space.
            checkBox.visibility = View.GONE
        }

        val btnSettings: Button = requireView().findViewById(R.id.btnSettings)
        btnSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The flag is set before the parent is notified, so if the parent dismisses the
                // dialog inside onSettingsClicked, onDismiss does not report it a second time.
                buttonDismissed = true
                (parentFragment as Listener).onSettingsClicked()
            }
        })

        val btnCancel: Button = requireView().findViewById(R.id.btnCancel)
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                buttonDismissed = true
                // The lookup still works when the checkbox is hidden, because GONE views stay in
                // the view hierarchy.
                val checkBox: CheckBox = requireView().findViewById(R.id.checkBox)
                (parentFragment as Listener).onDismissed(checkBox.isChecked)
            }
        })
    }

    /**
     * onDismissed gets the checkbox state when Cancel is pressed and false for any other
     * dismissal.
     */
    interface Listener {
        fun onSettingsClicked()
        fun onDismissed(checkboxChecked: Boolean)
    }

    companion object
}
