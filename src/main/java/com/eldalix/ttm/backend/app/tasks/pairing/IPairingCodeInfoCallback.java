/*
 * Result callback for a pairing code lookup. Both arguments are nullable: the looked-up
 * PairingCodeInfo and a GetPairingCodeInfoError reason.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.tasks.xmpp.PairingCodeInfo;

import javax.annotation.Nullable;

public interface IPairingCodeInfoCallback {

    @ObjectiveCName("completionWithPairingCodeInfo:error:")
    void onResult(@Nullable PairingCodeInfo pairingCodeInfo,
                  @Nullable GetPairingCodeInfoError error);

}
