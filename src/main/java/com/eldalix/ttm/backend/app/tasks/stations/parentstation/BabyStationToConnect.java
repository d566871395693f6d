package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.util.Objects;

/**
 * A baby station the parent station can connect to. Two are equal when their devices have the
 * same JID, so a fresh one replaces the listed one in place.
 */
public class BabyStationToConnect {
    public final XmppDevice device;
    /**
     * The avatar the station monitors, or null; the user may pick another before connecting.
     */
    public DbAvatar avatar;
    /**
     * Whether the avatar can be picked while connecting.
     */
    public final boolean connecting;

    public BabyStationToConnect(XmppDevice device, DbAvatar avatar, boolean connecting) {
        this.device = device;
        this.avatar = avatar;
        this.connecting = connecting;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BabyStationToConnect && Objects.equals(device.jid, ((BabyStationToConnect) o).device.jid);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(device.jid);
    }

    @Override
    public String toString() {
        return "BabyStationToConnect{" + device.jid + ", avatar=" + avatar + "}";
    }
}
