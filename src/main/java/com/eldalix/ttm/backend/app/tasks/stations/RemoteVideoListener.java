package com.eldalix.ttm.backend.app.tasks.stations;

import javax.annotation.Nonnull;

public interface RemoteVideoListener {
    /**
     * The frame type is not fixed here; data is never null.
     */
    void onVideoFrame(@Nonnull Object data);
}
