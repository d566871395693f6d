/*
 * Callback that Battery registers to receive each battery status from the platform.
 */
package com.eldalix.ttm.backend.app.tasks.stations.battery;

import javax.annotation.Nonnull;

public interface BatteryPlatformOutbound {

    void onBatteryStatusChanged(@Nonnull BatteryStatus status);

}
