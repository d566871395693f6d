/*
 * Value holder for a pairing requester's device name and family name, built from explicit values
 * or from the fields of an incoming pairing request message.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.Messages;

public class PairingDevice {

    public String deviceName;
    public String familyName;

    public PairingDevice(String deviceName, String familyName, DeviceType deviceType) {
        this.deviceName = deviceName;
        this.familyName = familyName;
    }

    /**
     * PairingRequestReceiver builds one from the request to describe the requester in
     * pairingDidFinish.
     */
    public PairingDevice(Messages.RequestPairingMessage message) {
        String deviceName = message.getDeviceName();
        String familyName = message.getFamilyName();
        Jid from = message.getFrom();
        from.getDeviceType();
        this.deviceName = deviceName;
        this.familyName = familyName;
    }
}
