package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.eldalix.ttm.backend.comm.core.utils.Jid;

import javax.annotation.Nonnull;

/**
 * Events from the platform into Roster. Roster drops add, update and remove events that carry this
 * device's own JID.
 */
public interface RosterPlatformOutbound {
    /**
     * Called when roster is initialized.
     */
    void onReady();

    /**
     * Called when a new device is paired
     * @param device new device
     */
    void onDeviceAdded(@Nonnull XmppDevice device);

    /**
     * Called when user changed deviceJid/name/other property of the device
     * @param device updated device
     */
    void onDeviceUpdated(@Nonnull XmppDevice device);

    /**
     * Called with information from VCard. Save device name to the device from parameter "jid".
     * @param jid jid
     * @param card simple vcard
     */
    void onVCardFetched(@Nonnull Jid jid, @Nonnull SimpleVCard card);

    /**
     * Called when roster is cleaned.
     */
    void onCleared();

    /**
     * Called when a device has unpaired
     * @param device removed device
     */
    void onDeviceRemoved(@Nonnull XmppDevice device);
}
