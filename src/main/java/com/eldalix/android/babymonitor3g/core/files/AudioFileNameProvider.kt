/*
 * Maps each notification tune to the absolute paths of its start and end sound files, all kept in
 * an audio folder under the app's private files directory. Each when is an expression over the
 * enum with no else branch, so a new tune will not compile until both methods handle it.
 */
package com.eldalix.android.babymonitor3g.core.files

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.AudioNotificationTune

class AudioFileNameProvider : AudioNotificationTune.FileNameProvider {

    override fun getStartFilePath(tune: AudioNotificationTune): String {
        return when (tune) {
            AudioNotificationTune.DEFAULT -> resolveAudioPath("default_alert_start.ogg")
            AudioNotificationTune.MELODIC -> resolveAudioPath("melodic_alert_start.ogg")
            AudioNotificationTune.DISCREET -> resolveAudioPath("discrete_alert_start.ogg")
        }
    }

    override fun getEndFilePath(tune: AudioNotificationTune): String {
        return when (tune) {
            AudioNotificationTune.DEFAULT -> resolveAudioPath("default_alert_end.ogg")
            AudioNotificationTune.MELODIC -> resolveAudioPath("melodic_alert_end.ogg")
            AudioNotificationTune.DISCREET -> resolveAudioPath("discrete_alert_end.ogg")
        }
    }

    /**
     * Returns a plain path, not a URI, and does not check that the file exists.
     */
    fun resolveAudioPath(name: String) = MyApp.appContext.filesDir.absolutePath + "/audio/" + name
}
