package com.eldalix.ttm.backend.app.tasks.xmpp;

/**
 * A null fullName leaves the device name unchanged.
 */
public class SimpleVCard {
    /**
     * Full name from the vCard, used as the device name.
     */
    public String fullName;
}
