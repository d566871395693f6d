package com.eldalix.android.babymonitor3g.extensions

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError

/**
 * Only NO_INTERNET is recoverable; every other error, including ones not listed, returns false.
 */
fun ParentStationError.isRecoverable() : Boolean {
    return when (this) {
        ParentStationError.NO_INTERNET -> true
        ParentStationError.TRIAL_ENDED -> false
        ParentStationError.OFFER_ENDED -> false
        else -> false
    }
}
