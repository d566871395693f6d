/*
 * Lets the user type a pairing code, looks it up through the cloud function getPairingCodeInfo,
 * and turns the answer into either an error dialog or a wizard step event. When the input view
 * reports a full code, the listener swaps the input for the progress bar. It then sends the code
 * and hands the raw response, together with a callback, to PairingManager. The callback makes its
 * view changes through runOnUiThread, but posts the WizardEvent carrying the PairingCodeInfo to
 * BusProvider.bus straight from the callback.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.utils.StringUtilities
import com.eldalix.android.babymonitor3g.view.EnterPairingCodeView
import com.eldalix.ttm.backend.app.tasks.pairing.GetPairingCodeInfoError
import com.eldalix.ttm.backend.app.tasks.pairing.IPairingCodeInfoCallback
import com.eldalix.ttm.backend.app.tasks.pairing.PairingManager
import com.eldalix.ttm.backend.app.tasks.xmpp.PairingCodeInfo
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud
import org.greenrobot.eventbus.EventBus

class WizardEnterCodeFragment : WizardBaseFragment() {

    /**
     * Both helpers take the fragment as an argument instead of using an instance, and they are
     * called only from the lookup callback inside runOnUiThread.
     */
    companion object {
        // Hides the progress bar; the code input comes back only when loading is false
        private fun setLoading(fragment: WizardEnterCodeFragment, loading: Boolean) {
            // Because of view?, this does nothing once the fragment's view is gone, for example
            // when the lookup returns after the user has left the screen.
            if (fragment.view?.findViewById<ProgressBar>(R.id.progressBar) != null &&
                fragment.view?.findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView) != null
            ) {

                // For example, an error passes false, so the progress bar goes and the input comes
                // back; success passes true, so both stay hidden.
                fragment.requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (!loading) {
                    fragment.requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView).visibility =
                        View.VISIBLE
                }
            }
        }

        /**
         * Each listed error gets its own dialog, and any other value falls to the wrong-code
         * dialog. deviceToPair is only used for alreadyPaired and may be null there.
         */
        private fun showPairingError(fragment: WizardEnterCodeFragment, errorCode: GetPairingCodeInfoError, deviceToPair: String?) {
            when (errorCode) {
                GetPairingCodeInfoError.codeExpired -> {
                    CommonDialog.showMessageDialog(
                        fragment.requireActivity(),
                        title = fragment.getString(R.string.code_expired_dialog_title),
                        message = fragment.getString(R.string.code_expired_dialog_message),
                        positiveReaction = {}
                    )
                }
                GetPairingCodeInfoError.ownDeviceCode -> {
                    CommonDialog.showMessageDialog(
                        fragment.requireActivity(),
                        title = null,
                        message = fragment.getString(R.string.dialog_message_paring_failed),
                        positiveReaction = {}
                    )
                }
                GetPairingCodeInfoError.alreadyPaired -> {
                    CommonDialog.showMessageDialog(
                        fragment.requireActivity(),
                        title = fragment.getString(R.string.wizard_pairing_already_paired_title),
                        message = fragment.getString(
                            R.string.wizard_ps_already_paired_text,
                            deviceToPair
                        ),
                        positiveReaction = {}
                    )
                }
                else -> {
                    CommonDialog.showMessageDialog(
                        fragment.requireActivity(),
                        title = fragment.getString(R.string.paring_wrong_code_title),
                        message = fragment.getString(R.string.paring_wrong_code_subtitle),
                        positiveReaction = {}
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wizard_enter_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Puts the screen back in the input state each time the view is created.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView).visibility = View.VISIBLE
        // Posts a request on the default EventBus for SOFT_INPUT_ADJUST_NOTHING, under which the
        // window is neither resized nor panned for the keyboard.
        EventBus.getDefault().post(WizardEvent.ChangeSoftInputMode().apply {
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
        })

        requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView).setOnFullyEnteredListener(object : EnterPairingCodeView.OnTextFullyEntered {
            override fun onTextFullyEntered() {
                val code = StringUtilities.removeWhitespace(requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView).getPairingCode())
                // requireView throws if the view is gone, so these checks only guard against the
                // layout lacking either view; hiding the input stops a second code being typed
                // during the lookup.
                if (requireView().findViewById<ProgressBar>(R.id.progressBar) != null && requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView) != null) {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView).visibility = View.GONE
                }
                val callback = object : IPairingCodeInfoCallback {
                    override fun onResult(pairingCodeInfo: PairingCodeInfo?, error: GetPairingCodeInfoError?) {
                        // An error takes precedence even when pairingCodeInfo is also set; its
                        // username, if any, goes into the already-paired message.
                        if (error != null) {
                            // activity? skips the whole UI update when the fragment is no longer
                            // attached.
                            activity?.runOnUiThread {
                                showPairingError(this@WizardEnterCodeFragment, error, pairingCodeInfo?.username)
                                setLoading(this@WizardEnterCodeFragment, false)
                                // Clearing lets the user type a new code after closing the dialog.
                                view?.findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView)?.clearCode()
                            }
                        } else {
                            // With neither an error nor info, neither branch runs and the progress
                            // bar stays visible.
                            if (pairingCodeInfo != null) {
                                activity?.runOnUiThread {
                                    setLoading(this@WizardEnterCodeFragment, true)
                                    view?.findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView)?.clearCode()
                                }
                                // Posted outside runOnUiThread and on BusProvider.bus, not the
                                // default EventBus, so its order against the UI block above
                                // depends on the thread the callback runs on.
                                BusProvider.bus.post(
                                    WizardEvent(
                                        6,
                                        pairingCodeInfo
                                    )
                                )
                            }
                        }
                    }
                }

                // The function receives a one-entry map keyed "code"; the result and any exception
                // both go to PairingManager along with the callback.
                ParseCloud.callFunction(
                    "getPairingCodeInfo",
                    hashMapOf<String, Any>(
                        "code" to code
                    )
                ) { `object`, e ->
                    PairingManager.handlePairingCodeInfoResponse(callback, `object`, e)
                }
            }
        })
        // Posting to the view's message queue makes the clear run after onViewCreated returns, not
        // during it.
        requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView).post {
            requireView().findViewById<EnterPairingCodeView>(R.id.enterPairingCodeView).clearCode()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
