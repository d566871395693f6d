package com.eldalix.android.babymonitor3g.ui.wizard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.extensions.setToolbarMenu
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingDevicesDiscoverer
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingDevicesDiscovererListener
import org.greenrobot.eventbus.EventBus

/**
 * The NEAR_BY_DEVICES start screen: lists the devices the auto-pairing discoverer finds (a tap
 * asks to pair with one), the menu item shows this device's code, the button pairs by code.
 */
class WizardNearbyDevicesFragment : WizardBaseFragment(), AutoPairingDevicesDiscovererListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_wizard_nearby_devices, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarMenu(view.findViewById<Toolbar>(R.id.toolbar), R.menu.menu_manual_pairing, WizardNearbyDevicesMenuItemClickListener)
        view.findViewById<View>(R.id.buttonPairWithCode).setOnClickListener {
            EventBus.getDefault().post(WizardEvent(9))
        }
    }

    override fun onResume() {
        super.onResume()
        // The discoverer answers at once with onDevicesUpdated, so the list shows what is known.
        MyApp.autoPairingDevicesDiscoverer.setListeners(this)
    }

    override fun onPause() {
        super.onPause()
        MyApp.autoPairingDevicesDiscoverer.setListeners(null)
    }

    override fun onDevicesUpdated(discoverer: AutoPairingDevicesDiscoverer) = showDevices(discoverer)

    override fun onDeviceRemoved(discoverer: AutoPairingDevicesDiscoverer, index: Int) = showDevices(discoverer)

    override fun onDeviceAdded(discoverer: AutoPairingDevicesDiscoverer) = showDevices(discoverer)

    private fun showDevices(discoverer: AutoPairingDevicesDiscoverer) {
        val container = view?.findViewById<LinearLayout>(R.id.devicesContainer) ?: return
        container.removeAllViews()
        for (device in discoverer.devices) {
            val family = device.familyName
            container.addView(TextView(requireContext()).apply {
                text = if (family.isNullOrEmpty()) device.deviceName else "${device.deviceName} ($family)"
                textSize = 18f
                setPadding(48, 32, 48, 32)
                setOnClickListener(WizardNearbyDevicesDeviceClickListener(device))
            })
        }
    }
}
