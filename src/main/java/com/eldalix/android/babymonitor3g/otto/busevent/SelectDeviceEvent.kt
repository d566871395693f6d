/*
 * Immutable event object holding a single BabyStationToConnect value.
 */
package com.eldalix.android.babymonitor3g.otto.busevent

import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationToConnect

class SelectDeviceEvent(
    val station: BabyStationToConnect
)
