/*
 * Shows this device's pairing code while this wizard step is visible. Each onResume marks pairing
 * as in progress (onPause clears it) and hides the previous code behind a progress bar. It then
 * either reuses a code stored in user defaults or requests a new one from a cloud function. Both
 * paths end in the same callback, which shows the formatted code on the UI thread or, on error,
 * shows a dialog and posts a wizard event.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.pairing.PairingState
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.tasks.pairing.IGeneratePairingCodeCallback
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.core.network.parseapi.datetypes.ParseDate
import com.eldalix.ttm.backend.database.model.DbUserDefaults
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class WizardAddDeviceBSReadCodeFragment : WizardBaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_wizard_bs_display_code, container, false)

    override fun onPause() {
        super.onPause()
        PairingState.inProgress = false
    }


    override fun onResume() {
        super.onResume()
        PairingState.inProgress = true

        //hide old pairing code
        requireView().findViewById<TextView>(R.id.pairingCode).visibility = View.INVISIBLE

        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Both methods post their work to the activity's UI thread; if the activity is gone or the
        // view has been destroyed, the update is dropped.
        val callback = object : IGeneratePairingCodeCallback {
            override fun onCodeGenerated(code: String) {
                activity?.runOnUiThread {
                    val root = view ?: return@runOnUiThread
                    root.findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.INVISIBLE
                    val textView = root.findViewById<TextView>(R.id.pairingCode)
                    textView.visibility = View.VISIBLE
                    // Expects at least nine characters and groups the first nine in threes, for
                    // example 123456789 shows as 123 456 789.
                    textView.text =
                        code.substring(0, 3) + " " + code.substring(3, 6) + " " + code.substring(6, 9)

                    // Space-separated digits so accessibility services read them one by one
                    val sb = StringBuilder();
                    for (c in code.toCharArray()) {
                        sb.append(c);
                        sb.append(" ");
                    }

                    val spelledCode = sb.toString().trim { it <= ' ' }

                    // Spelling 123456789 gives 1 2 3 4 5 6 7 8 9, which is 17 characters; the cuts
                    // at 5 and 11 split it into the same three groups, joined by -- as pauses.
                    textView.contentDescription = spelledCode.substring(0, 5) +
                            " -- " + spelledCode.substring(5, 11) +
                            " -- " + spelledCode.substring(11, 17)
                }
            }

            override fun onError(e: Exception) {
                activity?.runOnUiThread {
                    view?.findViewById<ProgressBar>(R.id.progressBar)?.visibility =
                        View.INVISIBLE
                    CommonDialog.showMessageDialog(
                        requireActivity(),
                        title = getString(R.string.wizard_pairing_code_load_failed_error_title),
                        message = getString(R.string.wizard_pairing_code_load_failed_error_message),
                        positiveReaction = {}
                    )
                    EventBus.getDefault().post(WizardEvent(16))
                }
            }
        }

        val pairingManager = MyApp.pairingManager
        val generator = pairingManager.pairingCodeGenerator
        val db = generator.userDefaults
        // The last code is saved as a JSON string under pairingCode; if the JSON cannot be parsed,
        // the code is treated as missing and a new one is requested.
        val json: JSONObject? = db.getOrCreate("pairingCode").get(DbUserDefaults.stringValue)?.let {
            return@let try {
                JSONObject(it)
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }
        // Reuse the stored code only while it stays valid for at least another hour
        if (json == null || ParseDate(json.optJSONObject("expirationDate")).date.time - System.currentTimeMillis() < 3600000L) {
            // The stale entry is removed first; the request sends the XMPP username and hardware
            // device id, and the generator handles the response with the same callback.
            db.remove("pairingCode")
            val params = HashMap<String, Any>()
            params["xmppLogin"] = XmppLoginManager.getInstance().getUsername()
            params["deviceName"] = TTMonitorApp.getInstance().getHardwareDevice().getDeviceId()
            ParseCloud.callFunction("generatePairingCode", params) { response, err ->
                generator.handlePairingCodeResponse(
                    callback,
                    response,
                    err
                )
            }
        } else {
            // This path calls the callback on the main thread, where runOnUiThread runs the update
            // at once.
            callback.onCodeGenerated(json.optString("code"))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        hideImageIfNotFit(
            view.findViewById<ConstraintLayout>(R.id.mainLayout),
            view.findViewById<LottieAnimationView>(R.id.imageview)
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object
}
