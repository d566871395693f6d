/*
 * Builds and shows modal dialogs for an Activity through static helpers. One helper fills an icon
 * layout and another fills a text-input layout; one wraps a standard two-button AlertDialog; the
 * failure and message helpers only forward to the icon and two-button helpers with other defaults.
 * The layout-based helpers inflate their view, hide the parts whose argument is null and show the
 * dialog. Only after that do they attach button listeners that dismiss the dialog before running
 * the caller's callback. No state is kept between calls, and each call creates and shows a new
 * dialog.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.app.Activity
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.eldalix.android.babymonitor3g.R

class CommonDialog {

    companion object {
        /**
         * Shows the icon dialog with the error icon, a generic error title and a "try later"
         * message. It has one button, because no negative title is passed.
         */
        fun showFailureDialog(
            activity: Activity,
            title: String = activity.getString(R.string.dialog_title_common_error),
            message: String = activity.getString(R.string.message_try_later),
            positiveReaction: () -> Unit = {}
        ) {
            showIconDialog(
                activity = activity,
                title = title,
                message = message,
                positiveReaction = positiveReaction,
                icon = R.drawable.ic_dialog_wrong_circled
            )
        }

        fun showIconDialog(
            activity: Activity,
            title: String? = null,
            message: String,
            positiveTitle: String = activity.baseContext.getString(R.string.button_ok),
            negativeTitle: String? = null,
            positiveReaction: () -> Unit = {},
            negativeReaction: () -> Unit = {},
            icon: Int? = null,
            cancelable: Boolean = true
        ) {
            // The view is inflated without a parent, and the dialog becomes its container through
            // setView below.
            val view = activity.layoutInflater.inflate(R.layout.view_common_icon_dialog, null)

            // A null icon leaves the image as the layout declares it; it is not hidden, unlike in
            // showEditTextDialog.
            if (icon != null) {
                view.findViewById<ImageView>(R.id.icDialog).setImageResource(icon)
            }

            if (title != null) {
                view.findViewById<TextView>(R.id.tvTitle).text = title
            } else {
                view.findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
            }

            // A null negativeTitle hides the cancel button, so the dialog has a single button and
            // negativeReaction can never run.
            if (negativeTitle != null) {
                view.findViewById<Button>(R.id.btnCancel).text = negativeTitle
            } else {
                view.findViewById<Button>(R.id.btnCancel).visibility = View.GONE
            }

            view.findViewById<TextView>(R.id.tvMessage).text = message
            view.findViewById<Button>(R.id.btnOk).text = positiveTitle

            // With cancelable false, the back key and outside taps do not close the dialog, so
            // only the two buttons can.
            val dialog = AlertDialog.Builder(activity, R.style.RoundedAlertDialog)
                .setView(view)
                .setCancelable(cancelable)
                .show()

            // Listeners are attached after show() because they need the dialog reference. Each one
            // dismisses first, so the callback runs with this dialog already closed.
            view.findViewById<Button>(R.id.btnOk).setOnClickListener {
                dialog.dismiss()
                positiveReaction()
            }

            view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                dialog.dismiss()
                negativeReaction()
            }

        }

        fun showYesNoDialog(
            activity: Activity,
            message: String,
            positiveReaction: () -> Unit,
            title: String? = null,
            positiveTitle: String = activity.baseContext.getString(R.string.button_ok),
            negativeTitle: String = activity.baseContext.getString(R.string.button_cancel),
            negativeReaction: (() -> Unit)? = null

        ) {
            // A single listener serves both buttons and switches on which button was pressed.
            val listener = DialogInterface.OnClickListener { di, which ->
                when (which) {
                    // Standard AlertDialog buttons close the dialog after the listener returns, so
                    // the positive branch needs no explicit dismiss.
                    DialogInterface.BUTTON_POSITIVE -> positiveReaction()
                    DialogInterface.BUTTON_NEGATIVE -> {
                        di.dismiss()
                        // With a null negativeReaction, the negative button only closes the
                        // dialog.
                        negativeReaction?.let { it() }
                    }
                }
            }

            AlertDialog.Builder(activity, R.style.RoundedAlertDialog)
                .setMessage(message)
                .setTitle(title)
                .setPositiveButton(positiveTitle, listener)
                .setNegativeButton(negativeTitle, listener)
                .show()
        }

        fun showMessageDialog(
            activity: Activity,
            message: String,
            positiveReaction: () -> Unit,
            title: String? = null,
            positiveTitle: String = activity.baseContext.getString(R.string.discard_button)
        ) {
            // No negative title or reaction is passed, so the default cancel label appears and
            // that button only closes the dialog.
            showYesNoDialog(activity, message, positiveReaction, title, positiveTitle)
        }

        fun showEditTextDialog(
            activity: Activity,
            title: String,
            message: String? = null,
            onConfirm: (String) -> Unit,
            positiveTitle: String = activity.getString(R.string.button_ok),
            onCancel: (() -> Unit)? = null,
            negativeTitle: String = activity.getString(R.string.button_cancel),
            hint: String? = null,
            initialText: String? = null,
            isPassword: Boolean = false,
            validator: ((String) -> String?)? = null,
            icon: Int? = null
        ) {
            val view = activity.layoutInflater.inflate(R.layout.view_edit_text_dialog, null)
            view.findViewById<TextView>(R.id.tvTitle).text = title
            view.findViewById<Button>(R.id.btnOk).text = positiveTitle
            view.findViewById<Button>(R.id.btnCancel).text = negativeTitle
            // A null hint clears any hint set in the layout.
            view.findViewById<TextInputLayout>(R.id.textInputLayout).hint = hint

            if (message != null) {
                view.findViewById<TextView>(R.id.tvMessage).text = message
            } else {
                view.findViewById<TextView>(R.id.tvMessage).visibility = View.GONE
            }

            if (initialText != null) {
                view.findViewById<TextInputEditText>(R.id.textInput).setText(initialText)
                // Selecting the prefilled text lets the first keystroke replace it.
                view.findViewById<TextInputEditText>(R.id.textInput).selectAll()
            }

            if (isPassword) {
                // Masks the input, and the end icon lets the user toggle visibility.
                view.findViewById<TextInputEditText>(R.id.textInput).inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                view.findViewById<TextInputLayout>(R.id.textInputLayout).endIconMode =
                    TextInputLayout.END_ICON_PASSWORD_TOGGLE
            }

            if (icon != null) {
                view.findViewById<ImageView>(R.id.icDialog).setImageResource(icon)
            } else {
                view.findViewById<ImageView>(R.id.icDialog).visibility = View.GONE
                // Without an icon, the title's start margin is set to zero so the title is not
                // indented next to a hidden image.
                val params =
                    view.findViewById<TextView>(R.id.tvTitle).layoutParams as ViewGroup.MarginLayoutParams
                params.marginStart = 0
                view.findViewById<TextView>(R.id.tvTitle).layoutParams = params
            }

            // No setCancelable call is made, so the back key can close this dialog without running
            // onCancel.
            val dialog = AlertDialog.Builder(activity, R.style.RoundedAlertDialog)
                .setView(view)
                .show()

            view.findViewById<Button>(R.id.btnOk).setOnClickListener {
                // The validator returns null for valid text or an error message otherwise; without
                // a validator, any text is accepted. For example, if the validator returns "Too
                // short", that text is shown on the input layout, focus returns to the field and
                // the dialog stays open.
                val error = validator?.invoke(view.findViewById<TextInputEditText>(R.id.textInput).text.toString())
                if (error == null) {
                    dialog.dismiss()
                    onConfirm(view.findViewById<TextInputEditText>(R.id.textInput).text.toString())
                } else {
                    view.findViewById<TextInputLayout>(R.id.textInputLayout).error = error
                    view.findViewById<TextInputEditText>(R.id.textInput).requestFocus()
                }
            }

            view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                dialog.dismiss()
                // onCancel runs only for this button, not when the dialog is closed by other
                // means.
                onCancel?.invoke()
            }

        }
    }

}
