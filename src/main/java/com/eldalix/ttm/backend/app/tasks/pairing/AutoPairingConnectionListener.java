package com.eldalix.ttm.backend.app.tasks.pairing;

/**
 * Starts or stops auto-pairing broadcasting on XMPP connection state changes (AutoPairingBroadcaster$1).
 */
public class AutoPairingConnectionListener extends AutoPairingBroadcaster$1 {
    public AutoPairingConnectionListener(AutoPairingBroadcaster broadcaster) {
        super(broadcaster);
    }
}
