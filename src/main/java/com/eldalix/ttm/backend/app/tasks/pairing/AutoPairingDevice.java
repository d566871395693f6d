/*
 * Plain data holder for one discovered device. AutoPairingDevicesDiscoverer fills every field from
 * the broadcast parameters and derives deviceType from the station JID.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType;
import com.eldalix.ttm.backend.comm.core.utils.Jid;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Device discovered on the network. Attributes of this object are values broadcasted through the discovery service.
 */
public class AutoPairingDevice {

    /**
     * The only nullable field, since the broadcaster omits familyName when no account is logged
     * in.
     */
    @Nullable
    public String familyName;

    @Nonnull
    public String deviceName;

    @Nonnull
    public DeviceType deviceType;

    @Nonnull
    public Jid stationJid;

    @Nonnull
    public String securityCode;

    @Nonnull
    public String serviceName;

    /**
     * Leaves out deviceType.
     */
    @Override
    public String toString() {
        return "AutoPairingDevice{" +
                "deviceName='" + deviceName + '\'' +
                ", familyName='" + familyName + '\'' +
                ", stationJID='" + stationJid + '\'' +
                ", securityCode='" + securityCode + '\'' +
                ", serviceName='" + serviceName + '\'' +
                '}';
    }
}
