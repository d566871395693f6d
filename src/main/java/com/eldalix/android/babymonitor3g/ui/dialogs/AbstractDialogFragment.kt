/*
 * Base for simple alert dialogs whose content comes from mutable properties, which must be set
 * before the dialog is created. onCreateDialog inflates one shared layout and fills in the title,
 * message, image, two buttons, overlay text and progress bar from those properties, hiding most of
 * them when they are blank, then wraps the view in an AlertDialog. Both buttons share
 * buttonClickListener. Results go back through dismissWithResult to a FinishDialogListener that
 * onCreate looks up on the parent fragment or the activity.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.app.Dialog
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import com.eldalix.android.babymonitor3g.R

abstract class AbstractDialogFragment : BaseDialogFragment() {
    /**
     * Zero means no image: the image view keeps whatever the layout defines.
     */
    @DrawableRes var imageResId: Int = 0
    var showProgress: Boolean = false
    var listener: FinishDialogListener? = null

    interface FinishDialogListener {
        fun onDialogFinished(result: String, @IdRes resultId: Int)
    }

    var title: String = ""
    var message: String = ""
    var primaryButtonText: String = ""
    var secondaryButtonText: String = ""
    var overlayText: String = ""
    /**
     * The default does nothing, so the buttons stay clickable but inert until this is replaced
     * before onCreateDialog runs.
     */
    var buttonClickListener =
        View.OnClickListener {
            //do nothing
        }

    override fun onDestroyCleanup() {}

    /**
     * Dismisses first, then reports. When no listener was found, the result is dropped.
     */
    fun dismissWithResult(result: String, @IdRes resultId: Int) {
        dismiss()
        listener?.onDialogFinished(result, resultId)
    }

    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        super.onCreate(savedInstanceState)

        // The parent fragment takes precedence. The activity is used only when the parent does not
        // implement the interface, and otherwise the listener stays null.
        listener = parentFragment as? FinishDialogListener ?: activity as? FinishDialogListener
    }

    override fun onCreateDialog(savedInstanceState: android.os.Bundle?): Dialog {
        // Inflated with a null root because the AlertDialog supplies the container through
        // setView.
        val view = android.view.LayoutInflater.from(activity).inflate(R.layout.dialog_special_image_layout, null)

        if (title.isNotBlank()) {
            view.findViewById<android.widget.TextView>(R.id.dialogTitle).text = title
        } else {
            view.findViewById<android.widget.TextView>(R.id.dialogTitle).visibility = View.GONE
        }

        if (message.isNotBlank()) {
            view.findViewById<android.widget.TextView>(R.id.dialogMessage).text = message
        } else {
            view.findViewById<android.widget.TextView>(R.id.dialogMessage).visibility = View.GONE
        }

        if (imageResId != 0) {
            view.findViewById<android.widget.ImageView>(R.id.dialogImage).setImageResource(imageResId)
        }

        if (primaryButtonText.isNotBlank()) {
            view.findViewById<android.widget.Button>(R.id.dialogPrimaryButton).text = primaryButtonText
            view.findViewById<android.widget.Button>(R.id.dialogPrimaryButton).setOnClickListener(buttonClickListener)
        } else {
            view.findViewById<android.widget.Button>(R.id.dialogPrimaryButton).visibility = View.GONE
        }

        if (secondaryButtonText.isNotBlank()) {
            view.findViewById<android.widget.Button>(R.id.dialogSecondaryButton).text = secondaryButtonText
            view.findViewById<android.widget.Button >(R.id.dialogSecondaryButton).setOnClickListener(buttonClickListener)
        } else {
            view.findViewById<android.widget.Button>(R.id.dialogSecondaryButton).visibility = View.GONE
        }

        // There is no else branch, so when overlayText is blank the overlay keeps the visibility
        // defined in the layout.
        if (overlayText.isNotBlank()) {
            view.findViewById<android.widget.TextView>(R.id.dialogButtonOverlay).text = overlayText
            view.findViewById<android.widget.TextView>(R.id.dialogButtonOverlay).visibility = View.VISIBLE
        }

        if (showProgress) {
            view.findViewById<android.widget.ProgressBar>(R.id.dialogProgress).visibility = View.VISIBLE
        } else {
            view.findViewById<android.widget.ProgressBar>(R.id.dialogProgress).visibility = View.GONE
        }

        return AlertDialog
                .Builder(activity!!, R.style.RoundedAlertDialog)
                .setView(view)
                .create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        onDestroyCleanup()
    }
}
