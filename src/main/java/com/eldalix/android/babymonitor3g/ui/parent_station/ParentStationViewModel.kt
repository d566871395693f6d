/*
 * Holds the parent station screen's UI state as LiveData and gives access to the first session of
 * the shared parent station taken from MonitorService. The screen observes videoRunning,
 * noiseDetected, videoCondition and muted. Button, menu and back actions arrive as one-shot values
 * wrapped in Event. setMuted changes the LiveData, the session's audio output and its error
 * manager together, so the three stay in step. The session is looked up again on each access, so a
 * replaced first session is used from then on.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.eldalix.android.babymonitor3g.helpers.Event
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession
import com.eldalix.ttm.backend.app.video.VideoCondition
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger

class ParentStationViewModel : ViewModel() {

    val videoRunning: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    val noiseDetected: MutableLiveData<Boolean> = MutableLiveData<Boolean>().apply { value = false }
    val videoCondition: MutableLiveData<VideoCondition> =
            MutableLiveData<VideoCondition>().apply { value = VideoCondition.OK }

    val parentStation: ParentStation = MonitorService.parentStation

    val buttonEvents: MutableLiveData<Event<Buttons>> = MutableLiveData()
    val menuButtonEvents: MutableLiveData<Event<MenuButtons>> = MutableLiveData()
    val backEvents: MutableLiveData<Event<Boolean>> = MutableLiveData()

    /**
     * The !! makes construction throw if the station has no session yet. After that, this cached
     * value is what getParentToBabySession returns whenever getFirstSession gives null.
     */
    private var parentToBabySession = parentStation.getFirstSession()!!
    /**
     * This runs after the initializer above, because it reads the cached session through
     * getParentToBabySession. The initial muted value reflects whether that session's audio output
     * is already paused.
     */
    val muted = MutableLiveData<Boolean>().apply { value = (getParentToBabySession().audioReceiver.audioDataOutput.isPaused()) }

    var scale: Float = 1f

    enum class Buttons {
        BACK, START_VIDEO, STOP_VIDEO, LIGHT, PHOTO, STOP,
        OPEN_COMMAND_PANEL, CLOSE_COMMAND_PANEL,

        LAST_NOISE, BABY_CALL, BABY_HUSH
    }

    enum class MenuButtons {
        ACTIVITY_LOG, EVERY_NOISE, SETTINGS
    }

    /**
     * The LiveData is set first, so observers see the new state even though the session is changed
     * afterwards.
     */
    fun setMuted(mute: Boolean) {
        muted.value = mute
        getParentToBabySession().let {
            it.audioReceiver.audioDataOutput.setPaused(mute)
            it.errorManager.muted = mute
        }

        AnalyticsEventLogger.getInstance().inbound.logEvent("feature_mute", null)
    }

    fun getParentToBabySession(): ParentToBabySession {
        // The cache is swapped only when the current first session is non-null and different. If
        // it is null or unchanged, the previous session is kept and returned.
        parentStation.getFirstSession()?.takeIf { it != parentToBabySession }?.let {
            parentToBabySession = it
        }

        return parentToBabySession
    }

    fun setNoiseDetected(detected: Boolean) {
        noiseDetected.value = detected
    }

}
