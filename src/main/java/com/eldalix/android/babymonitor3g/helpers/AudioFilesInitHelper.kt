/*
 * Copies each notification tune's bundled start and end sounds into the file paths that
 * AudioNotificationTune reports, as one deferred task.
 */
package com.eldalix.android.babymonitor3g.helpers

import android.content.Context
import android.os.Handler
import com.eldalix.android.babymonitor3g.extensions.copyRawResource

import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.AudioNotificationTune

class AudioFilesInitHelper {

    // Copies the bundled alert sounds to the file paths the backend expects
    fun initAudioFilesForBackend(context: Context) {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one; the copies run later on that same thread, after the current message.
        Handler().post(Runnable {
            // Every tune writes both a start and an end file, each from its own raw resource.
            for (tune in AudioNotificationTune.values())
                when (tune) {
                    AudioNotificationTune.DEFAULT -> {
                        context.copyRawResource(R.raw.default_alert_start, tune.startFilePath)
                        context.copyRawResource(R.raw.default_alert_end, tune.endFilePath)
                    }
                    AudioNotificationTune.DISCREET -> {
                        context.copyRawResource(R.raw.discreet_alert_start, tune.startFilePath)
                        context.copyRawResource(R.raw.discreet_alert_end, tune.endFilePath)
                    }
                    AudioNotificationTune.MELODIC -> {
                        context.copyRawResource(R.raw.melodic_alert_start, tune.startFilePath)
                        context.copyRawResource(R.raw.melodic_alert_end, tune.endFilePath)
                    }
                }
        })
    }
}
