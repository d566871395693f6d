/*
 * Callback giving whether video started and the resulting flashlight state.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.comm.messages.Messages;

public interface BabyStationStartVideoCallback {
    void onCompleted(boolean success, Messages.VideoFlashlightState state);
}
