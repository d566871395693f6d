/*
 * Receives each flashlight snapshot that ParentStationVideoFlashlight publishes.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import javax.annotation.Nonnull;

public interface ParentStationVideoFlashlightListener {

	void onFlashlightStateChanged(@Nonnull ParentStationVideoFlashlightState state);

}
