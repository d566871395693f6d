/*
 * Outcome of removing a device: a flag, or a RemoveDeviceError.
 */
package com.eldalix.ttm.backend.app.tasks.pairing;

import javax.annotation.Nonnull;

public interface RemoveDeviceCallback {
    void onResult(boolean shouldRemoveOnDevice);
    void onError(@Nonnull RemoveDeviceError error);
}
