/*
 * Reports a pairing request cancel to a receiver listener through pairingRequestDidCancel, passing
 * the PairingRequestReceiver held since construction.
 */
package app.notify.pairing;

import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiver;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiverListener;
import com.eldalix.ttm.backend.core.utils.listeners.SafeListener;

public final class PairingRequestSecondaryNotifier implements SafeListener.SafeListenerCallback {
    private final PairingRequestReceiver receiver;

    public PairingRequestSecondaryNotifier(PairingRequestReceiver pairingRequestReceiver) {
        this.receiver = pairingRequestReceiver;
    }

    @Override
    public final void invoke(Object object) {
        // invoke casts its argument to PairingRequestReceiverListener, so any other object type
        // throws ClassCastException before the call is made.
        PairingRequestReceiver pairingRequestReceiver = this.receiver;
        ((PairingRequestReceiverListener)object).pairingRequestDidCancel(pairingRequestReceiver);
    }
}
