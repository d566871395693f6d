/*
 * Reasons video cannot start: no camera available, or failed.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

public enum StartVideoError {
    CAMERA_NOT_AVAILABLE,
    FAILED,
    ;
}
