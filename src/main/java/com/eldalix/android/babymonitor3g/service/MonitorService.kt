/*
 * Android Service that keeps monitoring running. On creation it registers a battery receiver,
 * sends the Firebase instance token to the push notifier, installs an AppSession listener, holds a
 * partial wake lock and starts a HandlerThread. Start and bind intents go through enqueueCommand
 * onto that thread, where ServiceHandler creates or tears down the shared XmppConnection for the
 * CONNECT and DISCONNECT actions. The companion object holds process-wide state and helpers for
 * stations, audio routing and XMPP, which can be called without a service instance. enqueueCommand
 * only delivers between onCreate and onDestroy, because serviceHandler is null outside that
 * window.
 */
package com.eldalix.android.babymonitor3g.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Binder
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.common.base.Preconditions
import com.google.firebase.iid.FirebaseInstanceId
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.activity.MainActivity
import com.eldalix.android.babymonitor3g.activity.ParentStationActivity
import com.eldalix.android.babymonitor3g.communication.XmppConnection
import com.eldalix.android.babymonitor3g.core.xmpp.AndroidXmppConnection
import com.eldalix.android.babymonitor3g.event.Events
import com.eldalix.android.babymonitor3g.helpers.ParentStationUpdateAdapter
import com.eldalix.android.babymonitor3g.notification.MyNotificationManager
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.app.tasks.stations.babystation.AudioBabyMonitor
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStation
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationError
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence

class MonitorService : Service() {

    /**
     * LocalBinder declares no members, so a bound client receives only the binder itself; the bind
     * mainly matters for its side effects in onBind.
     */
    val binder: IBinder =
        LocalBinder()

    /**
     * Id of the HandlerThread, set in onCreate; ServiceHandler throws if it runs on any other
     * thread.
     */
    var threadId: Long = 0
    /**
     * Set by onTaskRemoved and cleared by onBind or by the delayed check. For example, a bind 2 s
     * after the task is removed clears the flag, and the check at 5 s then does not stop the
     * service.
     */
    var taskRemoved = false

    override fun onCreate() {
        super.onCreate()

        MyApp.registerBatteryReceiver()

        // The token arrives asynchronously. A failed task registers nothing here and is not
        // retried.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                return@addOnCompleteListener
            }

            // Get new Instance ID token
            if (task.result != null) {
                val token = task.result!!.token
                val fcmPusher = AppSession.getInstance().xmppClient.pushNotifications
                fcmPusher.registerDeviceIdentifier(token)
            }
        }

        val session = AppSession.getInstance()
        // Starts MainActivity when a session starts and stops this service when the session stops.
        val appSessionListener = object : AppSession.AppSessionListener {
            override fun onSessionStarted() {
                MainActivity.start(MyApp.appContext, false)
            }

            override fun onSessionStopped() {
                stopMonitorService()
            }
        }
        // while listeners are being notified, the new listener is kept as pending
        val safeListener = session.sessionListeners
        if (safeListener.notifying) {
            safeListener.pendingListener = appSessionListener
        } else {
            safeListener.listener = appSessionListener
        }

        if (foregroundEnabled) {
            val notificationManager = MyApp.notificationManager
            val intent = Intent(notificationManager.context, ParentStationActivity::class.java)
            val activity = PendingIntent.getActivity(notificationManager.context, 5, intent, 0)
            val builder = NotificationCompat.Builder(
                notificationManager.context,
                MyNotificationManager.baseNotificationChannelId
            )
            val currentTimeMillis = System.currentTimeMillis()
            builder.setWhen(currentTimeMillis)
            builder.setSmallIcon(R.drawable.ic_notification)
            builder.setColor(ContextCompat.getColor(notificationManager.context, R.color.primary_base))
            builder.setTicker(notificationManager.context.getString(R.string.service_notification_ticker))
            builder.setContentTitle(notificationManager.context.getString(R.string.app_name))
            builder.setContentIntent(activity)
            builder.setSound(null)
            builder.setAutoCancel(true)
            builder.setOngoing(true)
            val notification = builder.build()
            notification.flags = notification.flags or Notification.FLAG_FOREGROUND_SERVICE
            startForeground(1, notification)
        }

        powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the screen is off. It is held from here
        // until onDestroy releases it, with a tag built from the configured app name.
        wakeLock = powerManager.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK,
            TTMonitorApp.getInstance().monitorConfiguration.appName + " WakeLock"
        )
        wakeLock.acquire()

        // Start up the thread running the service.
        val thread = HandlerThread("MonitorService")
        // A dedicated thread makes queued commands run one at a time, in arrival order and off the
        // main thread. Its id is stored so ServiceHandler can check where it is running.
        thread.start()

        // Get the HandlerThread's Looper and use it for our Handler
        serviceLooper = thread.looper
        serviceHandler = ServiceHandler(serviceLooper)
        threadId = thread.id

        Handler(
            serviceLooper
        )
        // Stored in the companion object. With request code 0 and flags 0, an existing matching
        // PendingIntent for ParentStationActivity is reused unchanged.
        parentStationIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(
                this,
                ParentStationActivity::class.java
            ),
            0
        )
        // Stays true until onDestroy; disconnectFromXmpp sends nothing while it is false.
        isRunning = true
    }

    /**
     * A bind cancels a pending task-removed stop. Bind-triggered commands use startId 0, because a
     * bind has no start id.
     */
    override fun onBind(intent: Intent): IBinder? {
        taskRemoved = false

        // Kotlin's equals on a nullable String returns false for a null action instead of
        // throwing.
        if (intent.action.equals("action.XMPP.CONNECT")) {
            enqueueCommand(0, intent)
        }
        return binder
    }

    override fun onLowMemory() {
        super.onLowMemory()

    }

    override fun onDestroy() {
        wakeLock.release()
        isRunning = false
        MyApp.appContext.unregisterReceiver(MyApp.battery)

        // Only the active station type is dismissed; when appState is None, neither station is
        // touched.
        if (StationStateManager.getInstance().appState === StationStateManager.AppStationState.BabyStation) {
            StationStateManager.getInstance().dismissBabyStation()
        } else if (StationStateManager.getInstance().appState === StationStateManager.AppStationState.ParentStation) {
            dismissParentStation()
        }

        // Runs only when a connection exists. It repeats the DISCONNECT teardown: it detaches the
        // plugin and outbound of the connection registered in MyApp.xmppConnection and then clears
        // that registration.
        xmppConnection?.apply {
            setState(4)

            // force memory cleaning
            System.gc()
            System.runFinalization()
            xmppConnection = null

            val androidXmppConnection = MyApp.xmppConnection
            val registeredConnection = androidXmppConnection.xmppConnection
            if (registeredConnection != null) {
                registeredConnection.communicationPlugin = null
                registeredConnection.platformOutbound = null
            }
            androidXmppConnection.xmppConnection = null
        }

        // The session is disconnected even when no XMPP connection existed.
        AppSession.getInstance().disconnect()


        if (foregroundEnabled) {
            stopForeground(true)
        }

        // quit() drops any messages still queued. Nulling serviceHandler afterwards makes later
        // enqueueCommand calls return false.
        serviceLooper.quit()

        serviceHandler = null

        super.onDestroy()
    }

    /**
     * The system passes a null intent when it restarts a START_STICKY service after its process
     * was killed; that case queues nothing and the service keeps running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent == null) {
            return Service.START_STICKY
        }
        intent.action
        enqueueCommand(startId, intent)

        return Service.START_STICKY
    }


    /**
     * After the task is removed, the service waits 5 s on the main looper. It stops itself only if
     * no bind happened in the meantime and no activity is in the foreground, and the flag is reset
     * either way.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)

        taskRemoved = true

        // is app in background?
        Handler().postDelayed({
            if (taskRemoved) {
                if (!MyApp.LifeTimeActivityTracker.inForeground) {
                    stopSelf()
                }
            }
            taskRemoved = false
        }, 5000)
    }

    /**
     * Class used for the client Binder.
     */
    inner class LocalBinder : Binder()

    /**
     * Handles queued intents one at a time on the service thread and rejects calls from any other
     * thread with IllegalThreadStateException.
     */
    inner class ServiceHandler(looper: Looper) : Handler(looper) {

        override fun handleMessage(msg: Message) {
            if (Thread.currentThread().id != threadId) {
                throw IllegalThreadStateException()
            }

            // enqueueCommand stores the Intent in obj; any other object would make this cast fail.
            val intent = msg.obj as Intent
            val action = intent.action


            System.currentTimeMillis()

            // The connection is created and registered with MyApp.xmppConnection only once; later
            // CONNECTs reuse it and only refresh the credential and state. loginCredential must be
            // set before a CONNECT is queued, or the !! throws.
            if (action.equals("action.XMPP.CONNECT")) {

                if (xmppConnection == null) {
                    xmppConnection = XmppConnection(this@MonitorService)

                    val androidXmppConnection = MyApp.xmppConnection
                    androidXmppConnection.registerNewXmpp(xmppConnection!!)
                }

                xmppConnection!!.loginCredential = loginCredential!!
                xmppConnection!!.setState(2)
            } else if (action.equals("action.XMPP.DISCONNECT")) {
                xmppConnection?.setState(4)

                // disconnect
                val androidXmppConnection = MyApp.xmppConnection
                val registeredConnection = androidXmppConnection.xmppConnection
                if (registeredConnection != null) {
                    registeredConnection.communicationPlugin = null
                    registeredConnection.platformOutbound = null
                }
                androidXmppConnection.xmppConnection = null
                xmppConnection = null
            }

            System.currentTimeMillis()
        }
    }

    companion object {

        /**
         * These lateinit fields are set in onCreate, and reading them before that throws
         * UninitializedPropertyAccessException.
         */
        @Volatile
        lateinit var serviceLooper: Looper
        lateinit var powerManager: PowerManager
        lateinit var wakeLock: PowerManager.WakeLock

        /**
         * Written on the service thread by ServiceHandler and on the main thread by onDestroy.
         */
        var xmppConnection: XmppConnection? = null

        /**
         * Read by the next CONNECT command handled in ServiceHandler.
         */
        var loginCredential: AndroidXmppConnection.LoginCredential? =
            null

        /**
         * Does nothing if routing is already active, which a non-null headsetReceiver marks,
         * checked under the companion lock. It switches to communication mode and turns the
         * speaker on unless a wired headset or Bluetooth SCO is on. The receiver repeats this
         * check on every plug or ACL event; for example, plugging in a wired headset turns the
         * speaker off.
         */
        fun startAudioRouting() {
            synchronized(this) {
                if (headsetReceiver != null) {
                    return
                }


                val am =
                    MyApp.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                var isHeadphoneOn = false

                if (am.isWiredHeadsetOn || am.isBluetoothScoOn) {
                    isHeadphoneOn = true
                }


                am.mode = AudioManager.MODE_IN_COMMUNICATION// - for VOIP

                am.isSpeakerphoneOn = !isHeadphoneOn


                //detect plugging earphones
                val filter = IntentFilter(Intent.ACTION_HEADSET_PLUG)
                filter.addAction(Intent.ACTION_HEADSET_PLUG)
                filter.addAction("android.bluetooth.device.action.ACL_CONNECTED")
                filter.addAction("android.bluetooth.device.action.ACL_DISCONNECTED")
                headsetReceiver = object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {

                        val am =
                            MyApp.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        var isHeadphoneOn = false

                        if (am.isWiredHeadsetOn || am.isBluetoothScoOn) {
                            isHeadphoneOn = true
                        }

                        am.isSpeakerphoneOn = !isHeadphoneOn
                    }
                }
                MyApp.appContext.registerReceiver(headsetReceiver, filter)
            }
        }

        /**
         * Does nothing unless routing was started. It restores MODE_NORMAL, turns the speaker off,
         * abandons audio focus and unregisters the receiver, and nulls it so a later start
         * registers a new one.
         */
        fun stopAudioRouting() {
            synchronized(this) {

                if (headsetReceiver == null) {
                    return
                }

                val am =
                    MyApp.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

                am.mode = AudioManager.MODE_NORMAL// - not for VOIP
                am.isSpeakerphoneOn = false
                am.abandonAudioFocus(null)

                MyApp.appContext.unregisterReceiver(headsetReceiver)
                headsetReceiver = null
            }
        }


        /**
         * Non-null exactly while audio routing is active; it is read and written only under the
         * companion lock.
         */
        var headsetReceiver: BroadcastReceiver? = null
        var parentStationIntent: PendingIntent? = null

        @Volatile
        var serviceHandler: ServiceHandler? = null
        var isRunning = false
        val foregroundEnabled = false
        // *** PARENT STATION ***


        val isStationReady: Boolean
            get() = StationStateManager.getInstance()
                .isParentStationConnected

        /**
         * The parentStation getter throws IllegalStateException unless the app is in ParentStation
         * state. While listeners are being notified the session listener is cleared through
         * setListener, and otherwise by assigning it directly; then the shared
         * parentStationListener is removed.
         */
        fun unregisterParentStationListener() {

            if (parentStation.firstSession != null) {
                val listener = parentStation.firstSession!!.listeners
                if (listener.notifying) {
                    listener.setListener(null)
                } else {
                    listener.listener = null
                }
                parentStation.firstSession!!.removeUpdateListener(
                    parentStationListener
                )
            }
        }

        /**
         * Requires that no baby or parent station exists and that appState is None; otherwise
         * checkState throws IllegalStateException with the given message.
         */
        fun prepareParentStation() {
            val manager = StationStateManager.getInstance()
            StationStateManager.logger.fine("prepareParentStation")
            Preconditions.checkState(
                manager.babyStation == null && manager.parentStation == null
                        && manager.appState == StationStateManager.AppStationState.None,
                "No station has to exists before preparing new station"
            )
            manager.parentStation = ParentStation()
            manager.appState = StationStateManager.AppStationState.ParentStation
        }

        /**
         * Only a started station has its listeners detached, its presence set to not-chosen and
         * its audio stopped. Audio that is monitoring stops first and is fully stopped in the
         * callback; otherwise only stopAudio runs. Dismissal and stopAudioRouting run in both
         * cases.
         */
        fun stopMonitoring() {
            val babyStation = this.babyStation
            if (babyStation.monitoringStarted) {
                babyStation.monitoringStarted = false
                babyStation.audioMonitor.setAudioBabyMonitorListener(null)
                babyStation.battery.listeners.removeListener(babyStation)

                AppSession.getInstance().xmppClient.setPresence(Presence.createNotChosen())

                val audioMonitor = babyStation.audioMonitor

                AudioBabyMonitor.logger
                    .fine("stop - monitor state: ${audioMonitor.monitorState}")

                if (audioMonitor.monitorState == AudioBabyMonitor.MonitorState.MONITORING) {
                    audioMonitor.stopMonitoring {
                        audioMonitor.stop(null)
                    }
                } else {
                    audioMonitor.stopAudio(null)
                }
            }
            StationStateManager.getInstance().dismissBabyStation()
            stopAudioRouting()
        }

        /**
         * Sends DISCONNECT only while the service is running and connected. onStartCommand then
         * queues it to ServiceHandler, and setPackage limits the intent to this app.
         */
        fun disconnectFromXmpp() {
            if (isRunning) {
                if (xmppConnection != null
                    && xmppConnection!!.isConnected()
                ) {
                    StringBuilder("disconnectFromXmpp() sXmppConnection ")
                        .append(xmppConnection)
                        .append(", isRunning = ")
                        .append(isRunning)
                        .toString()
                    val intent = Intent("action.XMPP.DISCONNECT")
                    intent.setPackage(
                        MyApp.appContext.packageName
                    )
                    if (foregroundEnabled) {
                        ContextCompat
                            .startForegroundService(MyApp.appContext, intent)
                    } else {
                        MyApp.appContext.startService(intent)
                    }
                }
            }
        }

        fun enqueueCommand(startId: Int, intent: Intent): Boolean {
            // The local copy makes the null check and the send use the same read, even if
            // onDestroy nulls the field in between.
            val serviceHandler = serviceHandler

            if (serviceHandler != null) {
                // For each start request, send a message to start a job and deliver the
                // start ID so we know which request we're stopping when we finish the job
                val msg = serviceHandler.obtainMessage()
                msg.arg1 = startId
                msg.obj = intent
                serviceHandler.sendMessage(msg)
                return true
            } else {
                // handler is null: the service is not started yet
                intent.action
                return false
            }
        }

        /**
         * Throws IllegalStateException with "PS is not available." unless appState is
         * ParentStation and a parent station exists.
         */
        val parentStation: ParentStation
            get() {
                val manager = StationStateManager.getInstance()
                StationStateManager.logger.fine("getParentStation")
                Preconditions.checkState(
                    manager.appState == StationStateManager.AppStationState.ParentStation
                            && manager.parentStation != null,
                    "PS is not available."
                )
                return manager.parentStation
            }

        val babyStation: BabyStation
            get() = StationStateManager.getInstance().getBabyStation()

        fun dismissParentStation() {
            StationStateManager.getInstance().dismissParentStation()
        }

        /**
         * stopService ends the started service; if a client is still bound, the service keeps
         * running until it unbinds.
         */
        fun stopMonitorService() {
            MyApp.appContext.stopService(
                Intent(
                    MyApp.appContext,
                    MonitorService::class.java
                )
            )
        }

        /**
         * One shared instance, the same one that unregisterParentStationListener removes. Each
         * error state change is posted on the bus as ErrorOnParentStation.
         */
        val parentStationListener =
            object : ParentStationUpdateAdapter() {
                override fun updatedErrorState(
                    errorType: ParentStationError?
                ) {
                    BusProvider.bus
                        .post(Events.ErrorOnParentStation(errorType))
                }
            }
    }
}
