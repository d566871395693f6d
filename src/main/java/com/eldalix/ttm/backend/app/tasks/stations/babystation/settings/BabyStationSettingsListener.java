/*
 * Observer callbacks: onSettingsChanged carries no data, so receivers re-read the avatar state,
 * while sensitivity changes deliver the new level.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation.settings;

import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel;

import javax.annotation.Nonnull;

public interface BabyStationSettingsListener {

    void onSettingsChanged();

    @ObjectiveCName("micSensitivityDidChange:")
    void onMicSensitivityChanged(@Nonnull MicSensitivityLevel level);
}
