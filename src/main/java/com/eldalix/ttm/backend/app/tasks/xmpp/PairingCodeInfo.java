package com.eldalix.ttm.backend.app.tasks.xmpp;

import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.core.network.parseapi.ParseUser;

import java.util.Date;

public class PairingCodeInfo {

    /**
     * Only the JID, pairing code and active flag are stored. monitorName, pairingDate and
     * parseUser are not kept.
     */
    public PairingCodeInfo(final String jidUserName, final String pairingCode, final String monitorName,
                           final Date pairingDate, ParseUser parseUser, final boolean active) {
        // The username field holds the pairing code, not the JID user name.
        this.username = pairingCode;
        this.active = active;
        this.jid = Jid.fromUsername(jidUserName);
    }

    /**
     * Jabber ID of the user
     */
    public Jid jid;

    /**
     * Pairing code used
     */
    public String username;

    /**
     * Pairing code state flag as passed to the constructor.
     */
    public boolean active;

}
