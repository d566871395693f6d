/*
 * An event extending BusEvent that records a wizard step number and, depending on which
 * constructor ran, either a pairing device or pairing-code info; whichever is not given stays
 * null. The nested ChangeSoftInputMode carries a window soft input mode, which is adjust-nothing
 * unless it is changed.
 */
package com.eldalix.android.babymonitor3g.otto.busevent;

import android.view.WindowManager;

import com.eldalix.ttm.backend.app.tasks.pairing.AutoPairingDevice;
import com.eldalix.ttm.backend.app.tasks.xmpp.PairingCodeInfo;

public class WizardEvent extends BusEvent {

    public static class ChangeSoftInputMode {

        public int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING;

    }

    public int step;
    public PairingCodeInfo pairingCodeInfo;
    public AutoPairingDevice pairingDevice;

    public WizardEvent(final int stepNumber) {
        step = stepNumber;
    }

    public WizardEvent(final int stepNumber, final AutoPairingDevice device) {
        step = stepNumber;
        pairingDevice = device;
    }

    public WizardEvent(final int stepNumber, final PairingCodeInfo pairingCodeInfo) {
        step = stepNumber;
        this.pairingCodeInfo = pairingCodeInfo;
    }
}
