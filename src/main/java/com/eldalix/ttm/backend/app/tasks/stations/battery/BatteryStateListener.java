/*
 * onStateChanged receives every update; onStatusUpdate receives only the low-battery alert.
 */
package com.eldalix.ttm.backend.app.tasks.stations.battery;

import javax.annotation.Nonnull;

public interface BatteryStateListener {

    void onStateChanged(@Nonnull BatteryStatus status);
    void onStatusUpdate(@Nonnull BatteryStatus status);
}
