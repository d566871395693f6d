/*
 * Turns the backend's pairing callbacks into MonitorAppEventObserver events posted on the default
 * EventBus, passing the accept and reject callbacks along so a subscriber can answer later. The
 * initial, devices, our-family and their-family requests go through postPairingRequest. That
 * method rejects them at once, without posting, while the shared autoRejectRequests flag is set.
 * Failure, cancel, new-family and finish events are posted directly and ignore that flag. Manual
 * pairing requests are answered in the same call from PairingState.inProgress, with no event at
 * all.
 */
package com.eldalix.android.babymonitor3g.core

import com.eldalix.android.babymonitor3g.core.events.MonitorAppEventObserver
import com.eldalix.android.babymonitor3g.core.pairing.PairingState
import com.eldalix.ttm.backend.app.tasks.pairing.NewFamilyCallback
import com.eldalix.ttm.backend.app.tasks.pairing.PairingDevice
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiverListener
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import org.greenrobot.eventbus.EventBus
import pb.PbComm

class AndroidPairingRequestReceiver : PairingRequestReceiverListener {
    /**
     * The id string is the key subscribers can tell request kinds apart by; this one sends an
     * empty familyName and willCreateFamily false.
     */
    override fun shouldAcceptInitialPairingRequest(
        receiver: PairingRequestReceiver,
        deviceName: String,
        deviceType: DeviceType,
        onAccept: SimpleCallback,
        onReject: SimpleCallback
    ) {
        postPairingRequest(
            MonitorAppEventObserver.PairingRequest(
                "should_accept_initial_pairing", deviceName,
                deviceType, "", false, onAccept, onReject
            )
        )
    }

    /**
     * A null groupName is passed on unchanged as the event's familyName.
     */
    override fun shouldAcceptDevicesPairingRequest(
        receiver: PairingRequestReceiver,
        deviceName: String, groupName: String?,
        deviceType: DeviceType, onAccept: SimpleCallback, onReject: SimpleCallback
    ) {
        postPairingRequest(
            MonitorAppEventObserver.PairingRequest(
                "should_accept_devices_pairing", deviceName,
                deviceType, groupName, false, onAccept, onReject
            )
        )
    }

    override fun shouldAcceptOurFamilyPairingRequest(
        receiver: PairingRequestReceiver,
        deviceName: String, familyName: String,
        deviceType: DeviceType, onAccept: SimpleCallback, onReject: SimpleCallback
    ) {
        postPairingRequest(
            MonitorAppEventObserver.PairingRequest(
                "should_accept_our_family_pairing",
                deviceName, deviceType, familyName, false, onAccept, onReject
            )
        )
    }

    /**
     * Posted straight to the bus rather than through postPairingRequest, so subscribers receive it
     * even while autoRejectRequests is set; deviceType is null and the name fields are empty.
     */
    override fun pairingDidFail(
        receiver: PairingRequestReceiver,
        onAccept: SimpleCallback, onReject: SimpleCallback
    ) {
        EventBus.getDefault()
            .post(
                MonitorAppEventObserver.PairingRequest(
                    "did_fail_pairing", "", null,
                    "", false, onAccept, onReject
                )
            )
    }

    /**
     * Of the four requests sent through postPairingRequest, only this one passes on a real
     * willCreateFamily value; the other three send false.
     */
    override fun shouldAcceptTheirFamilyPairingRequest(
        receiver: PairingRequestReceiver,
        deviceName: String, deviceType: DeviceType, willCreateFamily: Boolean,
        onAccept: SimpleCallback, onReject: SimpleCallback
    ) {
        postPairingRequest(
            MonitorAppEventObserver.PairingRequest(
                "should_accept_their_family_pairing",
                deviceName, deviceType, "", willCreateFamily, onAccept, onReject
            )
        )
    }

    fun postPairingRequest(pairingRequest: MonitorAppEventObserver.PairingRequest) {
        // While the flag is set, the request is answered by calling onReject and nothing is
        // posted, so onAccept is never called on this path.
        if (MonitorAppEventObserver.autoRejectRequests) {
            // PairingRequest declares its callbacks nullable, so the check guards against requests
            // built with no reject callback, such as a cancel event.
            if (pairingRequest.onReject != null) {
                pairingRequest.onReject!!.onDone()
            }
            return
        }
        EventBus.getDefault().post(pairingRequest)
    }

    /**
     * Both callbacks are null, so a subscriber has nothing to answer on a cancel.
     */
    override fun pairingRequestDidCancel(receiver: PairingRequestReceiver) {
        EventBus.getDefault()
            .post(
                MonitorAppEventObserver.PairingRequest(
                    "did_cancel_pairing", "", null,
                    "", false, null, null
                )
            )
    }

    override fun shouldReceiveManualPairingRequest(
        receiver: PairingRequestReceiver,
        onAccept: SimpleCallback, onReject: SimpleCallback
    ) {
        // Decided on the spot with no event: the request is accepted only if
        // PairingState.inProgress is true at the moment of this call, otherwise it is rejected.
        if (PairingState.inProgress) {
            onAccept.onDone()
        } else {
            onReject.onDone()
        }
    }

    override fun shouldCreateNewFamily(
        receiver: PairingRequestReceiver,
        newFamilyCallback: NewFamilyCallback, onLogin: SimpleCallback,
        onReject: SimpleCallback
    ) {
        // The constructor takes onReject before onLogin, the reverse of this method's parameter
        // order.
        EventBus.getDefault().post(
            MonitorAppEventObserver.PairingRequestCreateNewFamily(
                newFamilyCallback,
                onReject, onLogin
            )
        )
    }

    override fun pairingDidFinish(
        receiver: PairingRequestReceiver,
        pairingType: PbComm.PairingType, pairingDevice: PairingDevice
    ) {
        // receiving is passed as true for every pairing that finishes through this receiver.
        EventBus.getDefault()
            .post(MonitorAppEventObserver.PairingSuccessful(pairingType, pairingDevice, true))
    }
}
