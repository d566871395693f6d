/*
 * Posts notifications for incoming push payloads. On Android O and later it first creates a
 * low-importance general channel and a high-importance monitoring channel. showNotification then
 * allocates an id, looks up the summary id for the payload's monitoring, builds the notification
 * through OfflineModeNotificationFactory and posts it. All ids come from one NotificationIdHelper,
 * whose lastId carries the sequence from one call to the next.
 */
package com.eldalix.android.babymonitor3g.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import org.json.JSONObject

class MyNotificationManager(mContext: Context) {

    companion object {
        val baseNotificationChannelId = MyApp.appContext.getString(R.string.base_notification_channel_id)
    }

    val context = mContext
    val notificationManager = mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val notificationIdHelper = NotificationIdHelper()

    init {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.general_category)
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(baseNotificationChannelId, name, importance)
            notificationManager.createNotificationChannel(mChannel)

            val name2 = context.getString(R.string.notification_channel_monitoring)
            val importance2 = NotificationManager.IMPORTANCE_HIGH
            val mChannel2 = NotificationChannel("barkio_monitoring", name2, importance2)
            notificationManager.createNotificationChannel(mChannel2)
        }
    }

    fun showNotification(json: JSONObject, receivedTimestamp: Long) {

        val monitoringId = json.getString("monitoringId")

        // Takes the next id after lastId within [Int.MIN_VALUE + 10000, Int.MAX_VALUE], skipping
        // ids already used as summary ids; lastId starts at Int.MAX_VALUE, so the first call wraps
        // to -2147473648.
        val id = notificationIdHelper.nextUnusedId(notificationIdHelper.lastId, Int.MIN_VALUE + 10000, Int.MAX_VALUE)
        notificationIdHelper.lastId = id

        // A monitoringId keeps the same summary id while it stays in the helper's map, so its
        // awake and sleeping updates share one notification slot.
        val summaryId = notificationIdHelper.getSummaryId(monitoringId).toInt()

        val builder = OfflineModeNotificationFactory.createNotification(json, id, summaryId, receivedTimestamp)

        val type = json.getString("type")

        // before Android N, awake/sleeping updates replace one summary notification per monitoring
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N && (type == "awake" || type == "sleeping"))
            notificationManager.notify(summaryId, builder)
        else
            notificationManager.notify(id, builder)
    }


}
