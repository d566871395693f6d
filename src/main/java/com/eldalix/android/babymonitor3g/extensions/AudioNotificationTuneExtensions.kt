/*
 * Gives each notification tune its localized title from the application context; since the when
 * has no else branch, a new tune needs a case here before this compiles.
 */
package com.eldalix.android.babymonitor3g.extensions

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.AudioNotificationTune

fun AudioNotificationTune.title(): String = MyApp.appContext.getString(
    when (this) {
        AudioNotificationTune.DEFAULT -> R.string.audio_notification_tune_default
        AudioNotificationTune.DISCREET -> R.string.audio_notification_tune_discreet
        AudioNotificationTune.MELODIC -> R.string.audio_notification_tune_melodic
    }
)
