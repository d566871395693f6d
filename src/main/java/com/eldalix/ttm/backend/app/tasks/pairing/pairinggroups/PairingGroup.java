/*
 * Two pairing group constants, each holding a mutable familyName that starts out null.
 */
package com.eldalix.ttm.backend.app.tasks.pairing.pairinggroups;

public enum PairingGroup {
    myDevices,
    others
    ;

    public String familyName = null;
}
