/*
 * Defines the pairing event types posted on EventBus, and static slots for a pending request plus
 * the auto-reject switch.
 */
package com.eldalix.android.babymonitor3g.core.events

import com.eldalix.ttm.backend.app.tasks.pairing.NewFamilyCallback
import com.eldalix.ttm.backend.app.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import pb.PbComm

class MonitorAppEventObserver {

    class PairingRequest(
        var id: String,
        var deviceName: String,
        var deviceType: DeviceType?,
        var familyName: String?,
        var willCreateFamily: Boolean,
        var onAccept: SimpleCallback?,
        var onReject: SimpleCallback?
    ) {
        companion object
    }

    class PairingRequestCreateNewFamily(
        var newFamilyCallback: NewFamilyCallback,
        var onReject: SimpleCallback,
        onLogin: SimpleCallback
    )

    class PairingSuccessful(
        var pairingType: PbComm.PairingType?,
        var pairingDevice: PairingDevice,
        var receiving: Boolean
    )


    companion object {
        @JvmField var pendingCreateFamilyRequest: PairingRequestCreateNewFamily? = null
        @JvmField var pendingPairingRequest: PairingRequest? = null
        /**
         * When true, AndroidPairingRequestReceiver.postPairingRequest rejects requests instead of
         * posting them.
         */
        @JvmField var autoRejectRequests: Boolean = false

    }

}
