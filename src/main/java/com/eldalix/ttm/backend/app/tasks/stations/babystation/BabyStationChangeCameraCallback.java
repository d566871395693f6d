/*
 * Callback that receives the flashlight state after a camera change.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.eldalix.ttm.backend.comm.messages.Messages;

public interface BabyStationChangeCameraCallback {
    void onCameraChanged(Messages.VideoFlashlightState state);
}
