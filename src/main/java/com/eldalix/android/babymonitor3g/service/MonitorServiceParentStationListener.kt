/*
 * Parent-station listener that turns monitoring and connection callbacks into bus events and a
 * notification. When monitoring stops, it posts MonitoringStoppedEvent and then detaches the
 * parent-station listeners through MonitorService. A lost connection posts OfflineModeStarted, and
 * a restored connection posts a high-priority notification that opens ParentStationActivity. The
 * enabled and direct-connection callbacks do nothing.
 */
package com.eldalix.android.babymonitor3g.service

import android.app.PendingIntent
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.ParentStationActivity
import com.eldalix.android.babymonitor3g.event.Events
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ConnectedParentStationListener
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationStopReason

class MonitorServiceParentStationListener
    : ConnectedParentStationListener {
    // The event is posted before the listeners are removed. unregisterParentStationListener throws
    // if the app is no longer in the ParentStation state.
    override fun onMonitoringStopped(reason: ParentStationStopReason) {
        BusProvider.bus.postSticky(Events.MonitoringStoppedEvent())
        MonitorService.unregisterParentStationListener()
    }

    override fun onConnectionLost() {
        BusProvider.bus.postSticky(Events.OfflineModeStarted())
    }

    fun onEnabledChanged(enabled: Boolean) {
    }

    override fun onDirectConnectionEnabled(directConnectionEnabled: Boolean) {
    }

    // Builds and posts a new notification on each restore. REORDER_TO_FRONT brings an existing
    // ParentStationActivity forward instead of starting another instance, and request code 0 with
    // flags 0 reuses a matching PendingIntent.
    override fun onConnectionRestored() {
        val notificationManager = MyApp.notificationManager
        val title = MyApp.appContext.getString(R.string.notification_title_background_failed)
        val message = MyApp.appContext.getString(R.string.notification_message_background_failed)
        val intent = Intent(notificationManager.context, ParentStationActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        val activity = PendingIntent.getActivity(notificationManager.context.applicationContext, 0, intent, 0)
        val builder = NotificationCompat.Builder(notificationManager.context, "barkio_monitoring")
        builder.setSmallIcon(R.drawable.ic_notification)
        builder.setTicker(title)
        builder.setContentTitle(title)
        builder.setContentText(message)
        builder.setColor(notificationManager.context.resources.getColor(R.color.notification_notice))
        builder.setContentIntent(activity)
        builder.setAutoCancel(true)
        builder.setPriority(NotificationCompat.PRIORITY_HIGH)
        builder.setDefaults(3)
        val systemNotificationManager = notificationManager.notificationManager
        val idHelper = notificationManager.notificationIdHelper
        // The id the helper returns is stored back in lastId and used for notify, so the next call
        // starts its search from this id.
        idHelper.lastId = idHelper.nextUnusedId(idHelper.lastId, -2147473648, Int.MAX_VALUE)
        systemNotificationManager.notify(idHelper.lastId, builder.build())
    }
}
