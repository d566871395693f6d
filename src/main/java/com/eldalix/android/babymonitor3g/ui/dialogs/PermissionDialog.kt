/*
 * Shows the app's permission prompts as dialogs. showPermissionDialog turns a PermissionDialogType
 * into a title, message, primary button label and icon, then passes them to
 * internalShowPermissionDialog. That method fills a shared icon-dialog layout, shows it as an
 * AlertDialog and wires the two buttons and the dismiss listener so that the caller gets exactly
 * one of onPositive or onNegative. showDoNotDisturbDialog works differently: it hands off to
 * DoNotDisturbDialogFragment through fragment arguments.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.eldalix.android.babymonitor3g.R

class PermissionDialog {
    companion object {
        /**
         * The flag reaches the fragment only through its arguments Bundle under the key
         * "showCheckBox". Using the parent's childFragmentManager ties the dialog's lifecycle to
         * that fragment rather than to the activity.
         */
        fun showDoNotDisturbDialog(parent: Fragment, showCheckBox: Boolean) {
            val args = Bundle()
            val fragment = DoNotDisturbDialogFragment()
            args.putBoolean("showCheckBox", showCheckBox)
            fragment.arguments = args
            fragment.show(parent.childFragmentManager, "DoNotDisturbDialogFragment")
        }

        /**
         * Each branch passes its own primary button label. For example, MICROPHONE_DENIED_BS uses
         * the "settings" string, while MICROPHONE_RATIONALE_BS uses "button_allow". No branch
         * passes secondaryButtonText, so the default cancel label is used every time. The when
         * expression covers every enum constant, so adding a constant makes this fail to compile
         * until it gets a branch.
         */
        fun showPermissionDialog(
                activity: Activity,
                type: PermissionDialogType,
                onPositive: () -> Unit,
                onNegative: () -> Unit
        ) = when (type) {
            PermissionDialogType.MICROPHONE_RATIONALE_BS -> internalShowPermissionDialog(
                    activity,
                    activity.getString(R.string.microphone_permission_title),
                    activity.getString(R.string.bs_microphone_permission_rationale),
                    activity.getString(R.string.button_allow),
                    imageResId = R.drawable.ic_permission_microphone,
                    onPositive = onPositive,
                    onNegative = onNegative
            )
            PermissionDialogType.MICROPHONE_DENIED_BS -> internalShowPermissionDialog(
                    activity,
                    activity.getString(R.string.microphone_permission_title),
                    activity.getString(R.string.bs_microphone_permission_second_rationale),
                    activity.getString(R.string.settings),
                    imageResId = R.drawable.ic_permission_microphone,
                    onPositive = onPositive,
                    onNegative = onNegative
            )
            PermissionDialogType.MICROPHONE_DENIED -> internalShowPermissionDialog(
                    activity,
                    activity.getString(R.string.microphone_permission_title),
                    activity.getString(R.string.common_permission_rationale),
                    activity.getString(R.string.settings),
                    imageResId = R.drawable.ic_permission_microphone,
                    onPositive = onPositive,
                    onNegative = onNegative
            )
            PermissionDialogType.CAMERA_DENIED -> internalShowPermissionDialog(
                    activity,
                    activity.getString(R.string.camera_permission_title),
                    activity.getString(R.string.common_permission_rationale),
                    activity.getString(R.string.settings),
                    imageResId = R.drawable.ic_permission_camera,
                    onPositive = onPositive,
                    onNegative = onNegative
            )
        }

        /**
         * Every caller supplies primaryButtonText, so in practice only the secondaryButtonText
         * default is used.
         */
        @Suppress("SameParameterValue")
        @SuppressLint("InflateParams")
        private fun internalShowPermissionDialog(
                activity: Activity,
                title: String,
                message: String,
                primaryButtonText: String = activity.baseContext.getString(R.string.button_ok),
                secondaryButtonText: String = activity.baseContext.getString(R.string.button_cancel),
                imageResId: Int,
                onPositive: () -> Unit,
                onNegative: () -> Unit
        ) {
            // Ensures only one of the callbacks fires per dialog
            var actionClicked = false

            val view = activity.layoutInflater.inflate(R.layout.view_common_icon_dialog, null)
            view.findViewById<ImageView>(R.id.icDialog).setImageResource(imageResId)
            view.findViewById<TextView>(R.id.tvTitle).text = title
            view.findViewById<TextView>(R.id.tvMessage).text = message
            view.findViewById<Button>(R.id.btnOk).text = primaryButtonText
            view.findViewById<Button>(R.id.btnCancel).text = secondaryButtonText

            // show() is called before the click listeners are attached, because the listeners need
            // the returned dialog instance in order to dismiss it.
            val dialog = AlertDialog.Builder(activity, R.style.RoundedAlertDialog)
                    .setView(view)
                    .show()

            // The OK button does not check the flag. It does set the flag, which stops the dismiss
            // listener from also calling onNegative.
            view.findViewById<Button>(R.id.btnOk).setOnClickListener {
                dialog.dismiss()
                actionClicked = true
                onPositive()
            }

            view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                dialog.dismiss()
                if (!actionClicked) {
                    actionClicked = true
                    onNegative()
                }
            }
            // Catches dismissals that come from neither button, such as back or an outside tap. In
            // that case onNegative is called, unless a button has already handled the result.
            dialog.setOnDismissListener {
                if (!actionClicked) {
                    actionClicked = true
                    onNegative()
                }
            }
        }
    }

    /**
     * Chooses the text and icon in showPermissionDialog. The BS variants use microphone rationale
     * strings of their own, while MICROPHONE_DENIED and CAMERA_DENIED share the common rationale
     * message.
     */
    enum class PermissionDialogType {
        MICROPHONE_RATIONALE_BS,
        MICROPHONE_DENIED_BS,
        MICROPHONE_DENIED,
        CAMERA_DENIED,
    }
}
