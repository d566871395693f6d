package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.notify.pairing.NoOpParseFunctionCallback
import app.util.Utilities

import com.airbnb.lottie.LottieAnimationView
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.AndroidHardwareDevice
import com.eldalix.android.babymonitor3g.core.events.MonitorAppEventObserver
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingDevice
import com.eldalix.ttm.backend.app.tasks.pairing.NewFamilyCallback
import com.eldalix.ttm.backend.app.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestSender
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestSenderListener
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.app.tasks.xmpp.PairingCodeInfo
import com.eldalix.ttm.backend.comm.MonitorComm
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread

import pb.PbComm

/**
 * Wizard step that sends one pairing request to the other device and turns the sender's listener
 * callbacks into dialogs, wizard events or bus posts.
 */
class WizardConfirmPairingFragment : WizardBaseFragment(), PairingRequestSenderListener {

    lateinit var mPairingRequestSender: PairingRequestSender

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPairingRequestSender = PairingRequestSender()
        // Stays true while this step runs. Only the failure and rejection paths below, or the Next
        // button on the congratulation step, set it back to false.
        MonitorAppEventObserver.autoRejectRequests = true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wizard_confirm_pairing_on_second_device, container, false)
    }

    var autoPairingDevice: AutoPairingDevice? = null
    var pairingCodeInfo: PairingCodeInfo? = null

    override fun onDetach() {
        super.onDetach()

        // A request that has an id is cancelled on the server when the fragment leaves. The result
        // is ignored through the no-op callback.
        mPairingRequestSender.let {
            if (it.requestId != null) {
                ParseCloud.callFunction(
                    "cancelDevicePairing",
                    hashMapOf("pairingRequestId" to it.requestId),
                    NoOpParseFunctionCallback.instance
                )
            }
        }
    }

    override fun onPause() {
        super.onPause()

        // Must mirror onResume. While paused, no callbacks reach this fragment and the sender gets
        // no bus events.
        mPairingRequestSender.listeners.listener = null
        MonitorComm.getEventBus().unregister(mPairingRequestSender)
    }

    override fun onResume() {
        super.onResume()

        // Start pairing process
        mPairingRequestSender.listeners.listener = this
        MonitorComm.getEventBus().register(mPairingRequestSender)

        // Automatic pairing takes precedence over a manually entered pairing code
        autoPairingDevice?.let {
            mPairingRequestSender.requestPairing(
                PbComm.PairingSource.AUTO_PAIRING,
                it.stationJid,
                it.deviceName,
                it.securityCode,
                object : ErrorCallback {
                    override fun onError(e: Exception?) {
                        // A null exception shows nothing. If the fragment has no context any more,
                        // the UI block is dropped.
                        if (e != null) {
                            // The callback may come from another thread, so the dialog is shown on
                            // the UI thread.
                            context?.runOnUiThread {
                                showPairingFailedDialog()
                                // Posted on BusProvider.bus, while showPairingFailedDialog posts
                                // its own event on the default EventBus.
                                Utilities.sendWizardEvent(16, BusProvider.bus)
                            }
                        }
                    }
                })
            // Cleared once the request is sent, so a later resume does not send it a second time.
            autoPairingDevice = null
        } ?: pairingCodeInfo?.let {
            mPairingRequestSender.requestPairing(
                PbComm.PairingSource.MANUAL_PAIRING,
                it.jid,
                it.username,
                null,
                object : ErrorCallback {
                    override fun onError(e: Exception?) {
                        activity?.runOnUiThread {
                            if (e != null) {
                                showPairingFailedDialog()
                                Utilities.sendWizardEvent(16, BusProvider.bus)
                            }
                        }
                    }
                })

            // Same as above: cleared so the code is used for one request only.
            pairingCodeInfo = null
        }


        // Runs on every resume, so this text is set again after each pause.
        requireView().findViewById<TextView>(R.id.tvYourDeviceIs).text =
            getString(R.string.wizard_subtitle_confirm_pairing, AndroidHardwareDevice().deviceId)
    }

    private fun showPairingFailedDialog() {
        MonitorAppEventObserver.autoRejectRequests = false
        Utilities.sendWizardEvent(4, EventBus.getDefault())
        requireActivity().let {
            CommonDialog.showMessageDialog(it,
                title = getString(R.string.pairing_failed_error_title),
                message = getString(R.string.dialog_message_paring_failed),
                positiveReaction = {})
        }
    }

    override fun didFinishPairing(
        sender: PairingRequestSender,
        pairingType: PbComm.PairingType,
        pairingDevice: PairingDevice
    ) {
        EventBus.getDefault().post(
            MonitorAppEventObserver.PairingSuccessful(
                pairingType,
                pairingDevice,
                false
            )
        )
    }

    override fun didRejectPairing(sender: PairingRequestSender, deviceType: DeviceType) {
        MonitorAppEventObserver.autoRejectRequests = false
        Utilities.sendWizardEvent(5, EventBus.getDefault())
        requireActivity().let {
            CommonDialog.showMessageDialog(
                it,
                title = getString(R.string.wizard_ps_paring_rejected_title),
                message = getString(R.string.wizard_ps_paring_rejected_subtitle),
                positiveReaction = {}
            )
        }
    }

    override fun shouldCreateFamily(
        sender: PairingRequestSender,
        familyCode: NewFamilyCallback,
        onAccept: SimpleCallback,
        onReject: SimpleCallback
    ) {
        EventBus.getDefault().post(MonitorAppEventObserver.PairingRequestCreateNewFamily(familyCode, onReject, onAccept))
    }

    /**
     * A cancel only moves the wizard on and shows no dialog.
     */
    override fun didCancelPairing(sender: PairingRequestSender) {
        Utilities.sendWizardEvent(3, EventBus.getDefault())
    }

    override fun didStartSynchronizing(sender: PairingRequestSender) {
        // Syncing replaces the animation and both texts with the sync message.
        requireView().findViewById<LottieAnimationView>(R.id.imageView).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.tvConfirmPairingTitle).text = getString(R.string.wizard_syncing_data_title)
        requireView().findViewById<TextView>(R.id.tvYourDeviceIs).text =
            getString(R.string.wizard_syncing_data_message)
    }

    override fun didFailPairing(sender: PairingRequestSender, deviceType: DeviceType) {
        showPairingFailedDialog()
    }

    override fun shouldPairDevicesOnly(
        sender: PairingRequestSender,
        deviceName: String,
        deviceType: DeviceType,
        onAccept: SimpleCallback,
        onReject: SimpleCallback
    ) {
        // Reuses the dialog already shown under this tag, so a repeated prompt only swaps its
        // callbacks and name instead of stacking a second dialog.
        val retained = parentFragmentManager.findFragmentByTag("WizardPairDeviceOnlyFragment")
            as? WizardPairDeviceOnlyFragment ?: WizardPairDeviceOnlyFragment()

        retained.apply {
            this.mOnAccept = onAccept
            this.mOnReject = onReject
            this.deviceName = deviceName

            if (!isAdded) {
                // Not cancelable, so the dialog closes only through the accept or reject callbacks
                // handed to it.
                isCancelable = false
                show(this@WizardConfirmPairingFragment.parentFragmentManager, "WizardPairDeviceOnlyFragment")
            }
        }
    }

}
