/*
 * Reasons a video broadcast cannot start: already running, or failed.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public enum StartVideoBroadcastingError {
    ALREADY_RUNNING,
    FAILED,

}
