/*
 * Shows a full-screen dialog that lists only the permissions the app still lacks: microphone,
 * camera and notification policy access. In onViewCreated it asks PermissionManager about each
 * permission and adds one row per missing permission to the list container. The OK button calls
 * onConfirm, and any dismissal calls onDismissCallback. Both callbacks are plain properties, not
 * arguments, so the caller must set them on each instance.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.content.DialogInterface
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.manager.PermissionManager

@Suppress("unused", "UNUSED_PARAMETER")
class PermissionListDialogFragment : BaseDialogFragment() {
    /**
     * OK only invokes this callback and does not dismiss the dialog, so closing it is left to the
     * caller.
     */
    var onConfirm: (() -> Unit)? = null
    /**
     * Runs from onDismiss, so it fires after the toolbar close button and after any other
     * dismissal.
     */
    var onDismissCallback: (() -> Unit)? = null

    /**
     * Must only be called after the view exists. It uses activity!! and requireView(), which throw
     * before onCreateView or after the view is destroyed. Each call appends a row, so calling it
     * twice with the same data produces duplicate rows.
     */
    fun addPermissionItem(@DrawableRes imageResId: Int, title: String, message: String) {
        val view = activity!!.layoutInflater.inflate(R.layout.view_ps_alertdialog_permission_list_item, null)
        view.findViewById<ImageView>(R.id.imgPermission).setImageResource(imageResId)
        view.findViewById<TextView>(R.id.titlePermission).text = title
        view.findViewById<TextView>(R.id.subtitlePermission).text = message
        requireView().findViewById<LinearLayout>(R.id.layoutListContainer).addView(view)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME removes the default dialog frame, so the inflated layout and the theme
        // control the whole window.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.MyMaterialTheme)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_permission_list_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissCallback?.invoke()
    }

    override fun onStart() {
        super.onStart()
        // Set in onStart, when the dialog window exists, so that the custom show and hide
        // animations apply.
        dialog?.window?.setWindowAnimations(R.style.DialogAnimation)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.let {
            setWindowColor(it, requireActivity())
        }
        // The toolbar's navigation icon acts as a close button and goes through dismiss(), which
        // also triggers onDismissCallback.
        requireView().findViewById<Toolbar>(R.id.toolbar).run {
            title = ""
            setNavigationIcon(R.drawable.ic_close_cross_grey)
            setNavigationOnClickListener {
                dismiss()
            }
        }

        // Each check is independent, so the list can show zero to three rows. If all three
        // permissions are granted, the container stays empty.
        if (!PermissionManager.hasMicrophonePermission(requireActivity())) {
            addPermissionItem(
                    R.drawable.ic_permission_microphone,
                    getString(R.string.microphone_permission_title),
                    getString(R.string.permission_list_microphone_message)
            )
        }

        if (!PermissionManager.hasCameraPermission(requireActivity())) {
            addPermissionItem(
                    R.drawable.ic_permission_camera,
                    getString(R.string.camera_permission_title),
                    getString(R.string.permission_list_camera_message)
            )
        }

        if (!PermissionManager.hasNotificationPolicyAccess(requireActivity())) {
            addPermissionItem(
                    R.drawable.ic_permission_do_not_disturb_mode,
                    getString(R.string.dnd_mode_title),
                    getString(R.string.permission_list_dnd_message)
            )
        }

        requireView().findViewById<Button>(R.id.btnOk).setOnClickListener {
            onConfirm?.invoke()
        }
    }
}
