/*
 * Tells a pairing request receiver listener about a cancel by calling pairingRequestDidCancel with
 * the receiver captured at construction.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiverListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class PairingRequestNotifier implements SafeListener.SafeListenerCallback {
    private final PairingRequestReceiver receiver;

    public PairingRequestNotifier(PairingRequestReceiver pairingRequestReceiver) {
        this.receiver = pairingRequestReceiver;
    }

    @Override
    public final void invoke(Object object) {
        // The object given to invoke must be a PairingRequestReceiverListener; any other type
        // makes the cast throw ClassCastException.
        PairingRequestReceiver pairingRequestReceiver = this.receiver;
        ((PairingRequestReceiverListener)object).pairingRequestDidCancel(pairingRequestReceiver);
    }
}
