/*
 * Holds the baby station screen's flashlight LiveData, both starting in the off state, and the
 * BabyStation read from MonitorService.
 */
package com.eldalix.android.babymonitor3g.ui.baby_station

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldalix.android.babymonitor3g.helpers.FlashlightState
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation

class BabyStationViewModel : ViewModel() {
    val flashlightState = MutableLiveData<FlashlightState>()
    val flashlightEnabled = MutableLiveData<Boolean>()


    init {
        flashlightState.value = FlashlightState(false)
        flashlightEnabled.value = false
    }

    /**
     * Read once when the view model is built. A later reassignment in MonitorService is not
     * reflected here.
     */
    val babyStation: BabyStation = MonitorService.babyStation

    companion object {

    }
}
