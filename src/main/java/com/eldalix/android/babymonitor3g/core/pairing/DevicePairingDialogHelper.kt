/*
 * Turns pairing events into a single modal dialog. onPairingEvent stores each event, except a
 * cancellation, as the shared pending request, picks a title and message by the event id, and
 * passes them to showPairingDialog, which builds the dialog on the UI thread. Only one dialog is
 * held in pairingDialog: a new one closes any that is showing, and a cancellation event or
 * dismissPairingDialog closes it too. Accepting switches the dialog to its progress views and runs
 * onAccept, while rejecting clears the shared pairing state, runs onReject and closes the dialog.
 * Event ids that no branch matches only update the pending request.
 */
package com.eldalix.android.babymonitor3g.core.pairing

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import com.eldalix.android.babymonitor3g.extensions.iconRes
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.Group
import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.events.MonitorAppEventObserver
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback

/**
 * Shows confirmation, error and progress dialogs for device pairing requests.
 */
class DevicePairingDialogHelper(private val activity: AppCompatActivity) {

    /**
     * The last dialog built by showPairingDialog, kept so a newer dialog, a cancellation event or
     * dismissPairingDialog can close it; null until the first dialog is shown.
     */
    private var pairingDialog: AlertDialog? = null

    /**
     * Show pairing dialog with associated callbacks and view filled with data given in the event.
     */
    fun onPairingEvent(event: MonitorAppEventObserver.PairingRequest) {
        // A cancellation must not become the pending request, so every other id, including
        // failures and ids no branch handles, is stored in the shared observer before a dialog is
        // chosen.
        if (event.id != "did_cancel_pairing") {
            MonitorAppEventObserver.pendingPairingRequest = event
        }
        when (event.id) {
            "should_accept_initial_pairing" -> {
                showPairingDialog(
                    activity.getString(R.string.wizard_pairing_confirmation_dialog_title),
                    activity.getString(
                        R.string.wizard_bs_paring_confirmation_initial_pairing_question,
                        event.deviceName
                    ),
                    event.deviceType,
                    event.onAccept,
                    event.onReject
                )
            }
            "should_accept_their_family_pairing" -> {
                // When accepting will create a family, the text is the same initial-pairing
                // question as "should_accept_initial_pairing"; otherwise the their-family message
                // is used, both formatted with only the device name.
                if (event.willCreateFamily) {
                    showPairingDialog(
                        activity.getString(R.string.wizard_pairing_confirmation_dialog_title),
                        activity.getString(
                            R.string.wizard_bs_paring_confirmation_initial_pairing_question,
                            event.deviceName
                        ),
                        event.deviceType,
                        event.onAccept,
                        event.onReject
                    )
                } else {
                    showPairingDialog(
                        activity.getString(R.string.wizard_pairing_confirmation_dialog_title),
                        activity.getString(
                            R.string.wizard_pairing_request_confirmation_theirfamily_pairing_dialog_message,
                            event.deviceName
                        ),
                        event.deviceType,
                        event.onAccept,
                        event.onReject
                    )
                }
            }
            "should_accept_our_family_pairing" -> {
                // This message takes two format arguments, the device name followed by the family
                // name.
                showPairingDialog(
                    activity.getString(R.string.wizard_pairing_confirmation_dialog_title),
                    activity.getString(
                        R.string.wizard_pairing_request_confirmation_ourfamily_pairing_dialog_message,
                        event.deviceName, event.familyName
                    ),
                    event.deviceType,
                    event.onAccept,
                    event.onReject
                )
            }
            "should_accept_devices_pairing" -> {
                // Wraps the family name in a leading space and parentheses only when it has text,
                // so "Home" gives " (Home)" while null or "" gives "" and the message shows no
                // empty brackets.
                val familyNameFormatted = if (event.familyName.isNullOrEmpty().not()) {
                    ' ' + "(${event.familyName})"
                } else
                    ""

                showPairingDialog(
                    activity.getString(R.string.wizard_pairing_confirmation_dialog_title),
                    activity.getString(
                        R.string.wizard_pairing_request_confirmation_devices_pairing,
                        event.deviceName, familyNameFormatted
                    ),
                    event.deviceType,
                    event.onAccept,
                    event.onReject
                )
            }
            "did_fail_pairing" -> {
                // The failure dialog reuses the same callbacks: its positive button reads Retry
                // and runs onAccept, its negative reads Cancel and runs onReject, and isError
                // swaps the device icon for the error icon.
                MonitorAppEventObserver.autoRejectRequests = false
                showPairingDialog(
                    activity.getString(R.string.dialog_title_common_error),
                    activity.getString(R.string.dialog_message_paring_failed),
                    event.deviceType,
                    event.onAccept,
                    event.onReject,
                    activity.getString(R.string.button_retry),
                    activity.getString(R.string.button_cancel),
                    true
                )
            }
            "did_cancel_pairing" -> {
                // Clears the auto-reject flag and closes any dialog without running either
                // callback; pendingPairingRequest keeps whatever value it already had.
                MonitorAppEventObserver.autoRejectRequests = false
                pairingDialog?.dismiss()
            }
        }
    }

    /**
     * Does nothing when no dialog has been created yet.
     */
    fun dismissPairingDialog() {
        pairingDialog?.dismiss()
    }

    /**
     * Callers may be on any thread because all the work runs in runOnUiThread; the defaults give
     * Pair and Reject buttons, and only the failure case overrides the labels and sets isError.
     */
    fun showPairingDialog(
        title: String,
        message: String,
        deviceType: DeviceType?,
        onAccept: SimpleCallback?,
        onReject: SimpleCallback?,
        positiveText: String = activity.getString(R.string.button_pair),
        negativeText: String = activity.getString(R.string.button_reject),
        isError: Boolean = false
    ) {
        activity.runOnUiThread {
            // An older dialog that is still showing is dismissed before pairingDialog is
            // overwritten, since afterwards nothing would hold a reference to close it.
            if (pairingDialog?.isShowing == true) {
                pairingDialog?.dismiss()
            }
            val dialogBuilder = AlertDialog.Builder(activity)
            val dialogView =
                activity.layoutInflater.inflate(R.layout.view_pairing_progress_dialog, null)
            dialogBuilder.setView(dialogView)
            pairingDialog = dialogBuilder.create()
            // Back presses and outside touches cannot close it, so it closes only through a
            // button, a cancellation event, a newer dialog or dismissPairingDialog.
            pairingDialog?.setCancelable(false)
            pairingDialog?.setCanceledOnTouchOutside(false)
            dialogView.findViewById<TextView>(R.id.tvTitle).text = title
            dialogView.findViewById<TextView>(R.id.tvMessage).text = message
            // With a null device type the icon set in the layout stays.
            deviceType?.let { dialogView.findViewById<ImageView>(R.id.icDevice).setImageResource(it.iconRes()) }
            // Runs after the device icon is set, so in an error dialog the error icon always wins.
            if (isError) {
                dialogView.findViewById<ImageView>(R.id.icDevice).setImageResource(R.drawable.ic_dialog_wrong_circled)
            }
            dialogView.findViewById<MaterialButton>(R.id.btnOk).text = positiveText
            dialogView.findViewById<MaterialButton>(R.id.btnCancel).text = negativeText
            // Accept does not dismiss: it hides the button group and shows the progress group, so
            // the dialog stays open until a later event, a newer dialog or dismissPairingDialog
            // closes it.
            dialogView.findViewById<MaterialButton>(R.id.btnOk).setOnClickListener {
                pairingDialog?.findViewById<Group>(R.id.groupNotProgress)?.visibility =
                    View.INVISIBLE
                pairingDialog?.findViewById<Group>(R.id.groupProgress)?.visibility = View.VISIBLE
                onAccept?.onDone()

                // The auto-pairing discoverer is reset only after onAccept has run.
                MyApp.autoPairingDevicesDiscoverer.reset(null)
            }

            dialogView.findViewById<MaterialButton>(R.id.btnCancel).setOnClickListener {
                // The pending request and autoRejectRequests are cleared before onReject runs and
                // before the dialog closes, so the next request is asked again.
                MonitorAppEventObserver.pendingPairingRequest = null
                MonitorAppEventObserver.autoRejectRequests = false
                onReject?.onDone()
                pairingDialog?.dismiss()
            }
            pairingDialog?.show()
            // A transparent window background leaves only the inflated layout's own background
            // visible around the dialog content.
            pairingDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }
}
