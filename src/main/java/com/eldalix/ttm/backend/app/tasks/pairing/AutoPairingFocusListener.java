package com.eldalix.ttm.backend.app.tasks.pairing;

/**
 * Starts or stops auto-pairing broadcasting on app focus changes (AutoPairingBroadcaster$3).
 */
public class AutoPairingFocusListener extends AutoPairingBroadcaster$3 {
    public AutoPairingFocusListener(AutoPairingBroadcaster broadcaster) {
        super(broadcaster);
    }
}
