/*
 * Marker interface that declares no members.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

public interface BabyStationStartVideoFlashlightCallback {
}
