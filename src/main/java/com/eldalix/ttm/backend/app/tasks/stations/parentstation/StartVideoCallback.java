/*
 * Callback for starting video: success, or a non-null error.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import javax.annotation.Nonnull;

public interface StartVideoCallback {
    public void onStarted();
    public void onFailed(@Nonnull StartVideoError error);
}
