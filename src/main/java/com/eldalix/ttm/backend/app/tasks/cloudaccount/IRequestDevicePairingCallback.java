/*
 * Receives a pairing request id and code, or an error; all three may be null.
 */
package com.eldalix.ttm.backend.app.tasks.cloudaccount;

import javax.annotation.Nullable;

public interface IRequestDevicePairingCallback {
    void onPairingRequested(@Nullable String pairingRequestId, @Nullable String pairingCode, @Nullable Exception error);
}
