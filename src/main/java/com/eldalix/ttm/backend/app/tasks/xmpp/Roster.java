/*
 * Keeps the list of XMPP roster devices in step with platform events and tells registered
 * listeners when it changes. Platform code reports adds, updates, removals, clears and fetched
 * vCards through the outbound callbacks set in the constructor. These callbacks edit the shared
 * device list and presence cache under the Roster's own monitor, which findDevice,
 * getSenderDevices and broadcastMessage also take. A presence that arrives before its device is
 * parked by username and applied when the device is added. Devices whose JID equals this login's
 * full JID are never added or updated.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

import app.util.Utilities;

import com.google.common.base.Preconditions;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Roster implements ManualRelease {
    public static final Logger logger = TMLog.getLogger(Roster.class, Level.INFO);

    /**
     * Called when the roster should be refreshed.
     */
    public interface RosterToXmppInbound {
        void onRefresh();
    }

    public final MulticastListener<RosterChangedListener> listeners;
    /**
     * Current roster entries; XmppDevice equality compares only the JID, so contains and remove
     * match any entry with the same JID.
     */
    public ArrayList<XmppDevice> devices;
    /**
     * Last result of getSenderDevices, replaced as a whole on each call.
     */
    public ArrayList<XmppDevice> senderDevices;
    /**
     * Presences received for devices not yet in the roster, keyed by JID username; an entry is
     * consumed when the matching device is added.
     */
    public HashMap<String, Presence> cachedPresences;

    public RosterPlatformInbound platformInbound;

    /**
     * Registers the outbound callbacks with the platform's roster inbound; onReady then triggers
     * the given refresh callback.
     */
    public Roster(RosterToXmppInbound refreshCallback) {
        listeners = new MulticastListener<>();
        devices = new ArrayList<>();
        senderDevices = new ArrayList<>();
        cachedPresences = new HashMap<>();

        platformInbound = PlatformClasses.getInstance().rosterPlatformInbound;

        logger.fine("Roster INIT!");

        platformInbound.setOutbound(new RosterPlatformOutbound() {
            @Override
            public void onReady() {
                refreshCallback.onRefresh();
            }

            @Override
            public synchronized void onDeviceAdded(@Nonnull XmppDevice device) {
                // If the new device is myself (= My DeviceID), do not get into roster
                if(device.jid.equals(XmppLoginManager.getInstance().getFullJid())) {
                    // always do not add devices with own JID
                    return;
                }

                logger.fine("Roster item added: " + device);

                // Use cachedPresence for device, if one is cached
                // This is intended for the case we have a new device,
                // but the presence object was delivered BEFORE the object itself
                // The list is changed under the roster's own lock, which its readers take.
                synchronized (Roster.this) {
                    // Uses remove rather than get, so a cached presence is applied at most once.
                    Presence presence = cachedPresences.remove(device.jid.username);
                    if (presence != null) {
                        logger.fine("Use cache presence for device: " + device);
                        device.presence = presence;
                    }

                    devices.add(device);
                }
                // A nameless device waits for its vCard, and listeners are then notified from
                // onVCardFetched instead, only if the card has a full name.
                if(device.name.length() == 0) {
                    platformInbound.fetchVCard(device.jid);
                } else {
                    listeners.forEachListener(listener -> listener.onRosterChanged(Roster.this));
                }
            }

            @Override
            public synchronized void onVCardFetched(@Nonnull Jid jid, @Nonnull SimpleVCard card) {
                // Looks up by full JID; a card for a device that is no longer listed, or a card
                // without a full name, is dropped without notifying.
                XmppDevice device = findDevice(jid);
                if (card.fullName != null && device != null) {
                    device.name = card.fullName;
                    listeners.forEachListener(listener -> listener.onRosterChanged(Roster.this));
                }
            }

            @Override
            public synchronized void onDeviceRemoved(@Nonnull XmppDevice device) {
                if(device.jid.equals(XmppLoginManager.getInstance().getFullJid())) {
                    return;
                }
                logger.fine("Roster item removed: " + device);
                synchronized (Roster.this) {
                    // Removing a device that is not in the list fails here with
                    // IllegalStateException before the list is touched.
                    Preconditions.checkState(devices.contains(device));
                    devices.remove(device);
                }
                listeners.forEachListener(listener -> listener.onRosterChanged(Roster.this));
            }

            @Override
            public synchronized void onDeviceUpdated(@Nonnull XmppDevice device) {
                if(device.jid.equals(XmppLoginManager.getInstance().getFullJid())) {
                    // always do not add devices with own JID
                    return;
                }
                logger.fine("Roster item updated: " + device);
                // Example: an update for a JID not yet added only stores its presence, and a later
                // onDeviceAdded with that username picks it up.
                if (!devices.contains(device)) { // not existing in roster yet, could be notification before remote subscription request came (did not come yet)
                    logger.fine("Cache presence for device: " + device);
                    synchronized (Roster.this) {
                        cachedPresences.put(device.jid.username, device.presence);
                    }
                } else {
                    synchronized (Roster.this) {
                        // Captured before removal because the update object replaces the stored
                        // one; remove matches by JID, and add puts the new object at the end of
                        // the list.
                        XmppDevice oldDevice = findDevice(device.jid);
                        devices.remove(device);
                        devices.add(device);

                        // Keep the old name if the updated device has an empty one.
                        if (device.name.length() == 0 && oldDevice.name.length() != 0) {
                            device.name = oldDevice.name;
                        }
                    }

                    listeners.forEachListener(listener ->  listener.onRosterChanged(Roster.this));
                }
            }

            @Override
            public synchronized void onCleared() {
                synchronized (Roster.this) {
                    // Only devices are cleared; cached presences are kept.
                    devices.clear();
                }
                listeners.forEachListener(listener -> listener.onRosterChanged(Roster.this));
            }
        });
    }

    @Nullable
    public synchronized XmppDevice findDevice(@Nonnull Jid jid) {
        for(XmppDevice d : devices) {
            if(d.jid.equals(jid))
                return d;
        }
        return null;
    }


    public boolean hasDevice(@Nonnull Jid jid) {
        return findDevice(jid) != null;
    }

    @Override
    public String toString() {
        final StringBuilder sb = Utilities.builderOf("Roster{");
        sb.append("allDevices=").append(devices);
        sb.append('}');
        return sb.toString();
    }

    public ArrayList<XmppDevice> getSenderDevices() {
        ArrayList<PresenceStatus> options = new ArrayList<>();
        options.add(PresenceStatus.SENDER);
        options.add(PresenceStatus.SENDER_CONNECTED);

        final ArrayList<XmppDevice> allLocalDevices = devices;
        ArrayList<XmppDevice> senders = new ArrayList<>();

        synchronized (this) {
            for (XmppDevice d : allLocalDevices) {
                // Example: a device whose status is RECEIVER_CONNECTED is left out, while SENDER
                // and SENDER_CONNECTED devices are kept.
                if (options.contains(d.presence.status)) {
                    senders.add(d);
                }
            }
        }
        senderDevices = senders;
        return senders;
    }

    public void broadcastMessage(@Nonnull AbstractMessage message) {
        ArrayList<XmppDevice> myDevices = new ArrayList<>();
        final ArrayList<XmppDevice> allLocalDevices;
        // Copies the devices in the user's own group under the lock, so the sends below run
        // without holding the roster monitor.
        synchronized (this) {
            allLocalDevices = new ArrayList<>();
            for (XmppDevice d : devices) {
                if(d.isMyDevice()) allLocalDevices.add(d);
            }
        }

        for(XmppDevice d : allLocalDevices) {
            // Only send to my devices that are online
            if(d.online) {
                myDevices.add(d);
            }
        }

        // Each online device of the user's own group is sent the same message object, one send per
        // device.
        for (XmppDevice device : myDevices) {
            MonitorComm.getMessageProcessor().sendMessage(device.jid, message);
        }
    }
}
