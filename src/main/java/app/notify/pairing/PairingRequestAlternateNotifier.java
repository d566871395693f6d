/*
 * Calls pairingRequestDidCancel on a pairing request receiver listener, passing the
 * PairingRequestReceiver captured at construction.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiverListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class PairingRequestAlternateNotifier implements SafeListener.SafeListenerCallback {
    private final PairingRequestReceiver receiver;

    public PairingRequestAlternateNotifier(PairingRequestReceiver pairingRequestReceiver) {
        this.receiver = pairingRequestReceiver;
    }

    @Override
    public final void invoke(Object object) {
        // The receiver reference goes to the listener as it is, with no copy made here, so the
        // listener reads its state at call time.
        PairingRequestReceiver pairingRequestReceiver = this.receiver;
        ((PairingRequestReceiverListener)object).pairingRequestDidCancel(pairingRequestReceiver);
    }
}
