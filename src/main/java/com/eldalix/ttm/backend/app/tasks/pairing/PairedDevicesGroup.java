/*
 * Pairs one pairing group with the list of paired XMPP devices belonging to it.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.eldalix.ttm.backend.app.tasks.pairing.pairinggroups.PairingGroup;
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Object containing list of paired devices for one pairing group.
 */
public class PairedDevicesGroup {

    @Nonnull public PairingGroup group;
    @Nonnull public ArrayList<XmppDevice> devices;

    /**
     * The list reference is stored as given, so later changes by the caller show here.
     */
    public PairedDevicesGroup(PairingGroup group, ArrayList<XmppDevice> devices) {
        this.group = group;
        this.devices = devices;
    }
}
