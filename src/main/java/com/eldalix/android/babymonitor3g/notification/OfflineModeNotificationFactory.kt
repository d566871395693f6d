/*
 * Builds the Android notifications for pushed monitoring events: awake, sleeping, low battery and
 * monitoring stopped. Every notification starts from createBaseBuilder, which sets the channel,
 * colour and icon, and makes a tap send a broadcast with action SHOW_APP to
 * NotificationActionsReceiver. createNotification reads the event type and the optional avatar
 * fields from the JSON. For awake events it calls buildNotification, and for the other types it
 * finishes a base builder inline. In buildNotification, the PlayingState argument chooses the
 * action's broadcast, its label and the content text. buildEventText chooses the neutral, male or
 * female title from the avatar name and sex.
 */
package com.eldalix.android.babymonitor3g.notification

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.types.Sex
import org.json.JSONObject

object OfflineModeNotificationFactory {

    /**
     * Pairs a timestamp with an event type string; instances live in the lists of
     * awakeSleepingHolders.
     */
    class AwakeSleepingNotificationHolder(
        val timestamp: Long,
        val eventType: String
    )

    /**
     * Object-wide map from an Int key to holder lists, kept for the life of the process unless
     * cancelAwakeSleepingHolder clears it.
     */
    val awakeSleepingHolders =
        HashMap<Int, ArrayList<AwakeSleepingNotificationHolder>>()

    /**
     * Returns a new builder on each call, so callers can add a group, title and text without
     * touching other notifications; setAutoCancel removes the notification when it is tapped.
     */
    @SuppressLint("RestrictedApi")
    fun createBaseBuilder(): NotificationCompat.Builder {
        val stopIntent = Intent(
            MyApp.appContext,
            NotificationActionsReceiver::class.java
        )
        stopIntent.action = "SHOW_APP"

        /**
         * Every notification uses the same request code, 100, and FLAG_UPDATE_CURRENT keeps the
         * one existing PendingIntent, so all notifications share this single tap target.
         */
        val pendingShowAppIntent = PendingIntent.getBroadcast(
            MyApp.appContext,
            100,
            stopIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        /**
         * The notification only appears on Android 8 and later if a channel with this id has been
         * created.
         */
        val builder = NotificationCompat.Builder(
            MyApp.appContext,
            "barkio_monitoring"
        )
            .setAutoCancel(true)
            .setColor(ContextCompat.getColor(MyApp.appContext, R.color.primary_base))
            .setContentIntent(pendingShowAppIntent)
        builder.setSmallIcon(R.drawable.ic_notification)
        return builder
    }

    /**
     * With no avatar name, the neutral string is loaded without format arguments; otherwise the
     * name is the format argument. Any sex other than Sex.MALE, including null, selects the female
     * string; for example, a name with a null sex gives femaleString formatted with that name.
     */
    fun buildEventText(
        avatarName: String?,
        sex: Sex?,
        @StringRes normalString: Int,
        @StringRes maleString: Int,
        @StringRes femaleString: Int
    ): String {
        return if (avatarName == null) {
            MyApp.appContext.getString(normalString)
        } else {
            if (sex == Sex.MALE) {
                MyApp.appContext.getString(maleString, avatarName)
            } else {
                MyApp.appContext.getString(femaleString, avatarName)
            }
        }
    }

    /**
     * Builds the awake notification in group "monitoring1". The play or stop action and the
     * content text are only added when audioUrl is non-null; otherwise the notification has only a
     * title.
     */
    @SuppressLint("RestrictedApi")
    fun buildNotification(
        notificationId: Int,
        startTime: Long,
        avatarName: String?,
        avatarSex: String?,
        audioUrl: String?,
        state: PlayingState
    ): Notification? {
        // The sex string is converted only when it is present, so a named avatar with no sex falls
        // through to the female title.
        val builder: NotificationCompat.Builder =
            createBaseBuilder().setGroup("monitoring1")
                .setContentTitle(
                    buildEventText(
                        avatarName,
                        if (avatarSex != null) Sex.fromString(
                            avatarSex
                        ) else null,
                        R.string.ps_is_awake,
                        R.string.ps_male_is_awake,
                        R.string.ps_female_is_awake
                    )
                )
        if (audioUrl != null) {
            // play audio
            val playIntent = Intent(
                MyApp.appContext,
                NotificationActionsReceiver::class.java
            )
            // NOT_PLAYING sends a play broadcast; LOADING and PLAYING both send a stop, so the
            // button also stops playback while loading.
            playIntent.action =
                if (state == PlayingState.NOT_PLAYING) {
                    "ACTION_PLAY_AWAKE"
                } else {
                    "ACTION_STOP_AWAKE_PLAYBACK"
                }
            // These extras carry this method's own arguments to NotificationActionsReceiver.
            playIntent.putExtra(
                "notificationId",
                notificationId
            )
            playIntent.putExtra(
                "startTime",
                startTime
            )
            playIntent.putExtra(
                "audioUrl",
                audioUrl
            )
            // Avatar extras are added only when present, so the receiver finds no key at all for a
            // null name or sex.
            if (avatarName != null) {
                playIntent.putExtra(
                    "avatarName",
                    avatarName
                )
            }
            if (avatarSex != null) {
                playIntent.putExtra(
                    "avatarSex",
                    avatarSex
                )
            }
            val playPauseString: String
            playPauseString = if (state == PlayingState.NOT_PLAYING) {
                MyApp.appContext.getString(R.string.button_play_noise)
            } else {
                MyApp.appContext.getString(R.string.button_stop)
            }

            // The request code is the notification id, so each notification gets its own
            // PendingIntent. FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with that id,
            // so only the new action and extras can fire.
            val pendingPlayIntent = PendingIntent.getBroadcast(
                MyApp.appContext,
                notificationId,
                playIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
            )
            val action =
                NotificationCompat.Action(
                    R.drawable.ic_command_play,
                    playPauseString,
                    pendingPlayIntent
                )

            builder.addAction(action)
            // NOT_PLAYING shows only the title; LOADING and PLAYING add a status line under it.
            when (state) {

                PlayingState.NOT_PLAYING -> {
                    builder.setContentText(null as CharSequence?)
                }

                PlayingState.LOADING -> {
                    builder.setContentText(MyApp.appContext.getString(R.string.notification_title_preparing))
                }

                PlayingState.PLAYING -> {
                    builder.setContentText(MyApp.appContext.getString(R.string.notification_title_playing))
                }
            }
        }

        // On devices before Android 8 the high priority allows a heads-up display; on later
        // versions the channel importance decides instead.
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        // When the same id is posted again, for example after a state change, sound and vibration
        // are not repeated.
        builder.setOnlyAlertOnce(true)
        // The timestamp shown is the event time passed in, not the build time.
        builder.setWhen(startTime)
        return builder.build()
    }

    /**
     * Playback state of the awake audio clip, which decides the action and the content text in
     * buildNotification.
     */
    enum class PlayingState {
        NOT_PLAYING,
        LOADING,
        PLAYING
    }

    /** The notification for a pushed message by its type: awake (its keys as NotificationActionsReceiver's extras), sleeping, lowBattery, monitoringStopped. */
    fun createNotification(json: JSONObject, notificationId: Int, summaryId: Int, receivedTimestamp: Long): Notification? {
        // The avatar fields are optional, so they are read through getStringOrNull and are null
        // when absent.
        val avatarName = getStringOrNull(json, "avatarName")
        val avatarSex = getStringOrNull(json, "avatarSex")
        // The "type" key is required: getString throws JSONException when it is missing. Any type
        // other than the three named values falls to the monitoring-stopped notification. Only
        // awake and sleeping events join group "monitoring1".
        return when (json.getString("type")) {
            "awake" -> buildNotification(notificationId, receivedTimestamp, avatarName, avatarSex, getStringOrNull(json, "audioUrl"), PlayingState.NOT_PLAYING)
            "sleeping" -> createBaseBuilder().setGroup("monitoring1").setWhen(receivedTimestamp).setContentTitle(buildEventText(avatarName,
                avatarSex?.let { Sex.fromString(it) }, R.string.ps_is_sleeping, R.string.ps_male_is_sleeping, R.string.ps_female_is_sleeping)).build()
            "lowBattery" -> createBaseBuilder().setWhen(receivedTimestamp).setContentTitle(MyApp.appContext.getString(R.string.very_low_battery_dialog_title))
                .setContentText(MyApp.appContext.getString(R.string.very_low_battery_dialog_message)).build()
            else -> createBaseBuilder().setWhen(receivedTimestamp).setContentTitle(MyApp.appContext.getString(R.string.monitoring_stopped_dialog_title))
                .setContentText(MyApp.appContext.getString(R.string.monitoring_stopped_dialog_message)).build()
        }
    }

    /**
     * Removes every key's holder list at once.
     */
    fun cancelAwakeSleepingHolder() {
        awakeSleepingHolders.clear()
    }

    /**
     * Checks has() first, so a missing key gives null instead of the JSONException that getString
     * throws.
     */
    fun getStringOrNull(json: JSONObject, key: String): String? {
        return if (json.has(key)) {
            json.getString(key)
        } else {
            null
        }
    }
}
