/*
 * On each click, posts WizardEvent 6 carrying the one device given at construction to
 * BusProvider.bus; the clicked view is ignored.
 */
package com.eldalix.android.babymonitor3g.ui.wizard

import android.view.View
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingDevice

class WizardNearbyDevicesDeviceClickListener(private val device: AutoPairingDevice) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        BusProvider.bus.post(
            WizardEvent(
                6,
                this.device
            )
        )
    }
}
