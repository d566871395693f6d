/*
 * Receives noise-level readings from BabyStationMicSensitivitySettings as they change.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.j2objc.annotations.ObjectiveCName;

public interface BabyStationMicSensitivitySettingsListener {
    @ObjectiveCName("noiseLevelDidChange:")
    void onNoiseLevelChanged(double noiseLevel);
}
