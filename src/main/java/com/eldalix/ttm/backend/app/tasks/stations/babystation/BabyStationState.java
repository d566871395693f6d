/*
 * Whether any remote station is currently connected.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

public enum BabyStationState {
    NO_STATION_CONNECTED, AT_LEAST_ONE_STATION_CONNECTED
}
