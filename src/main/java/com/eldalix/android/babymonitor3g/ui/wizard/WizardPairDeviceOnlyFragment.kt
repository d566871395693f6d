/*
 * Shows a title built from deviceName and two buttons; accept runs mOnAccept, reject runs
 * mOnReject, and both then dismiss. Creating the view sets
 * MonitorAppEventObserver.autoRejectRequests to true, and only the reject button sets it back to
 * false.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.core.events.MonitorAppEventObserver
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback

class WizardPairDeviceOnlyFragment() : WizardBaseFragment() {

    /**
     * Both callbacks are lateinit and must be assigned before either button is pressed, or the
     * click throws UninitializedPropertyAccessException.
     */
    lateinit var mOnAccept: SimpleCallback
    lateinit var mOnReject: SimpleCallback
    /**
     * Read once in onViewCreated for the title, so it must be set before the view is created; if
     * it is left empty, the name in the title is blank.
     */
    var deviceName : String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_wizard_pair_device_only, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        MonitorAppEventObserver.autoRejectRequests = true

        requireView().findViewById<TextView>(R.id.tvPairDeviceOnlyTitle).text = getString(R.string.wizard_only_device_pairing_dialog_title, deviceName)

        requireView().findViewById<MaterialButton>(R.id.buttonPairDevicesOnly).setOnClickListener {
            mOnAccept.onDone()
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.buttonRejectdeviceOnly).setOnClickListener {
            MonitorAppEventObserver.autoRejectRequests = false
            mOnReject.onDone()
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
