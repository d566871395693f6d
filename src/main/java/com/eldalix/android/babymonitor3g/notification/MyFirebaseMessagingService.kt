/*
 * Receives Firebase Cloud Messaging events. Each message with a non-empty data payload is turned
 * into a JSON object and passed, with its send time, to the app's notification manager. Each
 * refreshed token is registered with the XMPP client's push notifications.
 */
package com.eldalix.android.babymonitor3g.notification

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jetbrains.anko.error
import org.json.JSONObject

class MyFirebaseMessagingService: FirebaseMessagingService(), AnkoLogger {

    override val loggerTag: String
        get() {
            val simpleClassName = MyFirebaseMessagingService::class.java.simpleName
            // Tags longer than 23 characters are cut to their first 23; this class name has 26, so
            // the tag becomes MyFirebaseMessagingServ.
            return if (simpleClassName.length <= 23)
                simpleClassName
            else
                simpleClassName.substring(0, 23)
        }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        info("Received FCM : " + remoteMessage.from!!)
        if(remoteMessage.data.isNotEmpty()) {
            // Any failure, such as a payload without a field that showNotification reads, is
            // logged and the message is dropped.
            try {
                val json = JSONObject(remoteMessage.data)
                MyApp.notificationManager.showNotification(json, remoteMessage.sentTime)
            }
            catch (e: Exception) {
                error("Failed to handle FCM message", e)

            }
        }
    }

    override fun onNewToken(token: String) {
        info("Refreshed token: $token")
        val appSession = AppSession.getInstance()
        val xmppConnection = appSession.xmppClient
        xmppConnection.pushNotifications.registerDeviceIdentifier(token)
    }

    companion object {

    }
}
