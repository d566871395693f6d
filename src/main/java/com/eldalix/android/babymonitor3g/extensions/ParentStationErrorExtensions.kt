package com.eldalix.android.babymonitor3g.extensions

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError

/**
 * Only the device's own network error is recoverable; every other error returns false.
 */
fun ParentStationError.isRecoverable() : Boolean {
    return when (this) {
        ParentStationError.MY_NETWORK_ERROR -> true
        else -> false
    }
}
