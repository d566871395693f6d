/*
 * Single accessor giving the current monitoring time as a long.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public interface ParentStationStateProvider {

    long getMonitoringTime();
}
