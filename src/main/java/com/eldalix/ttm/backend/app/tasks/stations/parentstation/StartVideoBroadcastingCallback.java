/*
 * Callback for starting video broadcasting: percentage progress, or a non-null error.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import javax.annotation.Nonnull;

public interface StartVideoBroadcastingCallback {
    public void onProgress(float progressPercent);
    public void onFailed(@Nonnull StartVideoBroadcastingError error);
}
