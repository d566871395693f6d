/*
 * Relays a cancel to a pairing request receiver listener by calling pairingRequestDidCancel with
 * the PairingRequestReceiver fixed at construction.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiverListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class PairingRequestRelay implements SafeListener.SafeListenerCallback {
    private final PairingRequestReceiver receiver;

    public PairingRequestRelay(PairingRequestReceiver pairingRequestReceiver) {
        this.receiver = pairingRequestReceiver;
    }

    @Override
    public final void invoke(Object object) {
        // The same receiver object is passed each time invoke runs, not a copy made here.
        PairingRequestReceiver pairingRequestReceiver = this.receiver;
        ((PairingRequestReceiverListener)object).pairingRequestDidCancel(pairingRequestReceiver);
    }
}
