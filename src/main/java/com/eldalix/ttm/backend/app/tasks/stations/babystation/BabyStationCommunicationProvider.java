/*
 * Marker interface with no members.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

public interface BabyStationCommunicationProvider {
}
