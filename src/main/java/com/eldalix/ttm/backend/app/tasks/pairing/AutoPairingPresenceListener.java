package com.eldalix.ttm.backend.app.tasks.pairing;

/**
 * Starts or stops auto-pairing broadcasting on presence changes (AutoPairingBroadcaster$2).
 */
public class AutoPairingPresenceListener extends AutoPairingBroadcaster$2 {
    public AutoPairingPresenceListener(AutoPairingBroadcaster broadcaster) {
        super(broadcaster);
    }
}
