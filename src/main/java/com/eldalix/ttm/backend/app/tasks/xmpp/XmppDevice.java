package com.eldalix.ttm.backend.app.tasks.xmpp;

import app.util.Utilities;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.dao.AvatarsDao;
import com.eldalix.ttm.backend.app.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.comm.core.utils.Jid;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 A device from the XMPP roster with its presence, name and pairing group.
 */
public class XmppDevice {

    // UTILS
    public static AvatarsDao avatarsDao = new AvatarsDao();

    public Jid jid;
    public String name;
    public Presence presence;
    // if specified by familyName in path, else it is null
    public String familyName = null;

    // true if this is this device (default false)
    public boolean thisDevice = false;
    /**
     * The device type.
     * Android tablet, Android phone, macOS, iOS ...
     */
    public DeviceType deviceType;

    /**
     * Groups of this device as JSON strings; only the first one is used.
     */
    public ArrayList<String> groups = new ArrayList<>();


    /**
     * The pairing group for this device.
     */
    public PairingGroup pairingGroup;


    /**
     * Whether the device is online.
     */
    public boolean online = false;


    /**
     * This constructor leaves presence and familyName null and online false.
     */
    public XmppDevice(@Nonnull String name, @Nonnull Jid jid, @Nonnull PairingGroup group, boolean thisDevice) {
        this.name = name;
        this.jid = jid;
        this.deviceType = jid.getDeviceType();
        this.pairingGroup = group;
        this.thisDevice = thisDevice;
    }

    @ObjectiveCName("initWithName:jid:groups:presence:isOnline:")
    public XmppDevice(@Nonnull String name, @Nonnull Jid jid, @Nonnull ArrayList<String> groups,
                      @Nullable Presence presence, boolean isOnline) {
        // An empty groups list keeps others.
        PairingGroup g = PairingGroup.others;
        String groupFamilyName = null;
        if (!groups.isEmpty()) {
            // Only the first group is used.
            String groupStr = groups.get(0);
            JSONObject groupObject = null;
            try {
                groupObject = new JSONObject(groupStr);

                String type = groupObject.optString("type");
                switch (type) {
                    case "myDevices":
                        g = PairingGroup.myDevices;
                        groupFamilyName = g.familyName;
                        break;
                    default:
                        String familyName = groupObject.optString("familyName", null);
                        g = PairingGroup.others;
                        groupFamilyName = familyName;
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                g = PairingGroup.others;
            }
        }

        // May be null here. Roster.getSenderDevices reads presence.status.
        this.presence = presence;
        this.familyName = groupFamilyName;
        this.name = name;
        this.jid = jid;
        this.online = isOnline;
        this.deviceType = jid.getDeviceType();
        this.pairingGroup = g;
        this.groups = groups;
    }

    public boolean isMyDevice() {
        return pairingGroup == PairingGroup.myDevices;
    }

    /**
     * Monitoring this device counts against the free time of the logged-in account when the device belongs to
     * that account's own devices.
     */
    public boolean isFreeTimeLimited() {
        return isMyDevice();
    }

    /**
     * Equality and hash use only the JID. Roster relies on this to replace an entry whose presence
     * or name changed.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || XmppDevice.class != o.getClass()) return false;
        XmppDevice that = (XmppDevice) o;
        return jid.equals(that.jid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(jid);
    }

    @Override
    public String toString() {
        final StringBuilder sb = Utilities.builderOf("XmppDevice{");
        sb.append("jid='").append(jid).append('\'');
        sb.append(", presence=").append(presence);
        sb.append(", name='").append(name).append('\'');
        sb.append(", familyName='").append(familyName).append('\'');
        sb.append(", deviceType=").append(deviceType);
        sb.append(", pairingGroup=").append(pairingGroup);
        sb.append(", groups=").append(groups);
        sb.append(", isOnline=").append(online);
        sb.append(", isThisDevice=").append(thisDevice);
        sb.append('}');
        return sb.toString();
    }
}
