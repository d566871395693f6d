package com.eldalix.ttm.backend.app.tasks.pairing;

/**
 * Updates the auto-pairing broadcast when the cloud account changes (AutoPairingBroadcaster$4).
 */
public class AutoPairingAccountListener extends AutoPairingBroadcaster$4 {
    public AutoPairingAccountListener(AutoPairingBroadcaster broadcaster) {
        super(broadcaster);
    }
}
