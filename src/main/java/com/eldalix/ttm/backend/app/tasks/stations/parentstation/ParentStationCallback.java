package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

/**
 * The start-monitoring RPC callback (ParentStation$3) under the name the UI uses.
 */
public class ParentStationCallback extends ParentStation$3 {
    public ParentStationCallback(ParentStation parentStation, long startTime, StartMonitoringCallback callback, BabyStationToConnect babyStation) {
        super(parentStation, startTime, callback, babyStation);
    }
}
