/*
 * Base listener for parent station updates whose callbacks do nothing, so a subclass overrides
 * only the updates it reacts to.
 */
package com.eldalix.android.babymonitor3g.helpers

import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationStateProxy

/**
 * Must be subclassed, for example as an object expression, before it can be passed as an
 * UpdateListener; each body here ignores its argument, null or not.
 */
abstract class ParentStationUpdateAdapter : ParentStationStateProxy.UpdateListener {

    override fun updatedAvatarInfo(info: StationAvatar?) {}
    override fun updatedVoiceState(state: VoiceState?) {}
    override fun updatedLastNoise(lastNoise: Long?) {}
    override fun updatedNoiseLevel(noiseLevel: Double) {}
    override fun updatedMonitoringTime(status: Long) {}
    override fun batteryStateDidChange(batteryStatus: BatteryStatus) {}
    override fun updatedRemainingTrialTime(time: Long?) {}
    override fun updatedErrorState(error: ParentStationError?) {}
    override fun onBatteryAlert() {}
}
