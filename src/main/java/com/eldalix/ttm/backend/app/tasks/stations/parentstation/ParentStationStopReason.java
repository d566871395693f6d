/*
 * Enum of four reasons a parent station can be stopped.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public enum ParentStationStopReason {
    UNPAIRED,
    BABY_STATION,
    PURCHASE,
    OFFLINE_MODE
}
