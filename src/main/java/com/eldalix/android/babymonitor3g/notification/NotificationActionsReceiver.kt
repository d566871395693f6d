/*
 * Handles the action intents of monitoring notifications: stopping or starting playback of an
 * awake recording, and opening the app. Playback runs through one MediaPlayer kept in the
 * companion object. Each state change (LOADING, PLAYING, NOT_PLAYING) rebuilds the notification
 * from the intent extras and reposts it under the same id, so the notification shows the player's
 * state. A play goes to LOADING, then to PLAYING once asynchronous preparation ends, then to
 * NOT_PLAYING on completion or on a load failure.
 */
package com.eldalix.android.babymonitor3g.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.activity.ParentStationActivity
import com.eldalix.android.babymonitor3g.notification.OfflineModeNotificationFactory.PlayingState
import com.eldalix.android.babymonitor3g.service.MonitorService
import java.io.IOException

class NotificationActionsReceiver: BroadcastReceiver() {

    companion object {
        // Android makes a new receiver for each broadcast, so the player that the stop action
        // stops is kept here, not in the instance that started it.
        var mediaPlayer: MediaPlayer? = null
    }

    override fun onReceive(context: Context, intent: Intent) {
        var playingState = PlayingState.NOT_PLAYING

        when(intent.action) {
            "ACTION_STOP_AWAKE_PLAYBACK" -> {
                // Without extras the notification cannot be rebuilt, so the action is ignored.
                if(intent.extras == null)
                    return

                // The null-aware calls do nothing when no player exists; clearing the field
                // afterwards keeps a later stop from touching a released player.
                mediaPlayer?.stop()
                mediaPlayer?.release()
                mediaPlayer = null

                updateNotification(playingState, intent.extras!!)
            }
            "ACTION_PLAY_AWAKE" -> {
                if(intent.extras == null)
                    return

                if(!intent.extras!!.containsKey("audioUrl"))
                    return

                val extras = intent.extras as Bundle
                val uri = Uri.parse(intent.getStringExtra("audioUrl"))

                try {
                    // LOADING is shown until the player has prepared the audio source.
                    updateNotification(PlayingState.LOADING, extras)

                    mediaPlayer = MediaPlayer()
                    // The listeners capture this local player, so they act on it even if the
                    // shared field is replaced later.
                    val player = mediaPlayer!!
                    player.setDataSource(context, uri)
                    val audioAttributes = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
                    player.setAudioAttributes(audioAttributes)

                    player.setOnPreparedListener {
                        updateNotification(PlayingState.PLAYING, extras)
                        player.start()
                    }
                    //handle when playback finished with another notification and player release
                    player.setOnCompletionListener {
                        updateNotification(PlayingState.NOT_PLAYING, extras)
                        player.release()
                    }
                    // Prepared off the main thread, so a slow network does not block onReceive.
                    player.prepareAsync()

                } catch (e: IOException) {
                    // setDataSource failed, so the notification leaves LOADING before the error
                    // toast appears.
                    updateNotification(PlayingState.NOT_PLAYING, extras)
                    Toast.makeText(MyApp.appContext, "Error - cannot load audio file", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }
            }
            "SHOW_APP" -> {
                // The parent station screen opens only when the monitor service is running and its
                // station is ready.
                if (MonitorService.isRunning && MonitorService.isStationReady) {
                    context.startActivity(Intent(context, ParentStationActivity::class.java))
                } else {
                    MainActivity.start(context, false)
                }
            }
        }
    }

    fun updateNotification(playingState:PlayingState, bundle: Bundle) {
        // Missing extras fall back to defaults: id 0, start time 0, and null for the strings.
        val notificationId = bundle.getInt("notificationId", 0)
        val avatarName = bundle.getString("avatarName")
        val avatarSex = bundle.getString("avatarSex")
        val audioUrl = bundle.getString("audioUrl")
        val timestamp = bundle.getLong("startTime")

        val notification = OfflineModeNotificationFactory.buildNotification(notificationId, timestamp, avatarName, avatarSex, audioUrl, playingState)

        // Posting with the same id replaces the existing notification instead of adding a new one.
        MyApp.notificationManager.notificationManager.notify(notificationId, notification)
    }


}
