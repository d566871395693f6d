/*
 * GUI completion callback for starting video, reporting success and whether the flashlight can be
 * adjusted.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;

public interface BabyStationGuiStartVideoCallback {
    @ObjectiveCName("completion:flashlightAdjustable:")
    void onStartVideoCompletion(boolean success, boolean flashlightAdjustable);
}
