/*
 * Runs a single process-wide session that owns the XMPP client and starts a connection from a
 * chain of cloud calls. The constructor wires shared hooks: a ConnectivityManager callback for the
 * network monitor, a background-suspend listener, a ParseSingleton delegate, a cloud-sync trigger
 * on each XMPP success, and the watchdog's reconnect listener. connect() resolves the XMPP server,
 * fetches login details, makes sure a valid cloud session exists (creating or resetting one if
 * not), then configures and opens the connection. The connecting flag marks a start in progress;
 * it is cleared either on success or in notifyConnectionFailed. In both cases startCallbacks are
 * told first and startCallback last.
 */
package com.eldalix.ttm.backend.app.tasks.applifestyle

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkRequest
import android.os.Build
import com.google.common.base.Preconditions
import com.google.j2objc.annotations.ObjectiveCName
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.core.network.NetworkStatusMonitor
import com.eldalix.ttm.backend.app.configuration.PlatformClasses
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount
import com.eldalix.ttm.backend.app.tasks.cloudaccount.synchronization.CloudAccountSyncManager
import com.eldalix.ttm.backend.app.tasks.stations.StationStateManager
import com.eldalix.ttm.backend.app.tasks.xmpp.OriginalMonitorApi
import com.eldalix.ttm.backend.app.tasks.xmpp.Roster
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppLoginManager
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import com.eldalix.ttm.backend.core.interfaces.ManualRelease
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger
import com.eldalix.ttm.backend.core.logging.TMLog
import com.eldalix.ttm.backend.core.network.parseapi.ParseCloud
import com.eldalix.ttm.backend.core.network.parseapi.IParseSingletonDelegate
import com.eldalix.ttm.backend.core.network.parseapi.ParseException
import com.eldalix.ttm.backend.core.network.parseapi.ParseSingleton
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor
import com.eldalix.ttm.backend.core.system.BackgroundWillSuspendNotifier
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener
import com.eldalix.ttm.backend.core.utils.listeners.MulticastListener
import java.util.logging.Level
import java.util.logging.Logger

class AppSession : ManualRelease {

    companion object {
        val logger = TMLog.getLogger(AppSession::class.java, Level.INFO)
        /**
         * Double-checked locking: the unlocked read serves the fast path, and the second read
         * inside synchronized stops two racing threads from each building an instance.
         */
        @Volatile
        private var instance: AppSession? = null

        @JvmStatic
        fun getInstance(): AppSession {
            return instance ?: synchronized(AppSession::class.java) {
                instance ?: AppSession().also { instance = it }
            }
        }
    }

    /**
     * Single callback told after every startCallbacks listener; when null, only the multicast
     * listeners hear the outcome.
     */
    @JvmField
    var startCallback: ConnectionStartCallback? = null
    /**
     * Read live from the connection on each access; connect() requires it to be DISCONNECTED.
     */
    val connectionState: XmppConnection.XmppConnectionState
        get() {
            return xmppClient.connection.state
        }
    val roster: Roster
        get() {
            return getInstance().xmppClient.roster
        }

    @JvmField
    val xmppClient = XmppClient()
    @JvmField
    val networkMonitor: AbstractNetworkStatusMonitor = PlatformClasses.getInstance().networkStatusMonitor
    @JvmField
    val connectionStateListeners = MulticastListener<ConnectionStateListener>()
    val sessionListeners = MainThreadListener<AppSessionListener>()
    val startCallbacks = MulticastListener<ConnectionStartCallback>()
    private val backgroundNotifier = BackgroundWillSuspendNotifier()
    /**
     * Gates only the background-suspend notification set up in init; other session events ignore
     * it.
     */
    var listenerEnabled = true
    /**
     * True from the start of connect() until onConnected or notifyConnectionFailed; a second
     * connect() while it is true fails its precondition.
     */
    var connecting = false
    @JvmField
    var autoConnectEnabled = true

    init {
        val monitor = networkMonitor as NetworkStatusMonitor
        val manager = MyApp.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // registerDefaultNetworkCallback exists only from API 24 and follows the system default
        // network; older versions register for a default-built request instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            manager.registerDefaultNetworkCallback(monitor.networkCallback)
        } else {
            manager.registerNetworkCallback(NetworkRequest.Builder().build(), monitor.networkCallback)
        }

        // Each background-suspend event becomes onSessionStopped on the main thread, but only
        // while listenerEnabled is true.
        backgroundNotifier.setListener {
            logger.fine(" - call listener? $listenerEnabled")
            if (listenerEnabled) {
                sessionListeners.notifyOnMainThread({ it.onSessionStopped() }, false)
            }
        }

        // When ParseSingleton invokes this delegate, the current user is logged out (the !! throws
        // if there is none), any live XMPP connection is dropped, and listeners get
        // onSessionStarted.
        ParseSingleton.getInstance().delegate = IParseSingletonDelegate {
            ParseSingleton.getInstance().currentUser!!.logOut()
            if (xmppClient.connection.isConnected) {
                xmppClient.connection.disconnect()
            }
            sessionListeners.notifyOnMainThread({ it.onSessionStarted() }, false)
        }

        xmppClient.connection.successListeners.addListener {
            //start synchronization when connected to xmpp server
            CloudAccountSyncManager.instance.synchronizeWhenNeeded()
        }

        // Maps watchdog events onto connectionStateListeners; a temporary loss is not reported
        // while the parent station still counts as connected.
        val reconnectListener = object : XmppConnectionWatchDog.XmppAutoReconnectListener {
            override fun onDisconnected() {
                logger.fine("Calling connectionTemporallyLost")
                if (!StationStateManager.getInstance().isParentStationConnected) {
                    connectionStateListeners.forEachListener { it.connectionTemporallyLost() }
                }
            }

            override fun onConnected() {
                logger.fine("Calling connectionRestored")
                connectionStateListeners.forEachListener { it.connectionRestored() }
            }

            // Reconnects with a null callback, so startCallbacks and startCallback are not told
            // how a watchdog reconnect ends.
            override fun onReconnect() {
                xmppClient.connection.connect(null)
            }
        }
        // While the holder is dispatching, the new listener is parked as pending instead of
        // replacing the active one mid-notification.
        val safeListener = xmppClient.connection.watchDog.reconnectListeners
        if (safeListener.notifying) {
            safeListener.pendingListener = reconnectListener
        } else {
            safeListener.listener = reconnectListener
        }
    }

    fun connect() {
        // Both checks throw IllegalStateException, so callers must wait for a disconnect and for
        // any earlier attempt to finish.
        Preconditions.checkState(connectionState == XmppConnection.XmppConnectionState.DISCONNECTED)
        Preconditions.checkState(!connecting)

        val loginManager = XmppLoginManager.getInstance()

        connecting = true
        // Keeps the watchdog from starting its own reconnects during this login; nothing in this
        // class turns it back on.
        xmppClient.connection.watchDog.setEnabled(false)

        val loginCallback = object : XmppLoginManager.XmppLoginInformationCallback {
            override fun onError(e: ParseException) {
                logger.severe("Get XMPP server information failed - $e")
                notifyConnectionFailed(ConnectionError.parseServerError)
            }

            override fun onLoggedIn(server: String, port: Int, account: XmppLoginManager.XmppAccount) {

                val jid = account.jid.toFullJid()

                // Recorded only while Crashlytics logging is enabled.
                if (CrashlyticsLogger.enabled) {
                    CrashlyticsLogger.inbound.recordError(jid)
                }

                logger.fine("Server: $server:$port, username: ${account.jid}")

                // A logged-in current user is required here; the !! throws NullPointerException
                // otherwise.
                val currentUser = ParseSingleton.getInstance().currentUser!!
                logger.fine("GroupId: ${currentUser.objectId}")

                // The callback receives null when the stored session is still valid and an error
                // when it must be replaced.
                currentUser.checkIfInvalidSession { e ->
                    val completion = Runnable {
                        val connection = xmppClient.connection
                        connection.host = server
                        connection.port = port
                        connection.jid = account.jid
                        connection.password = account.password
                        connection.connect(object : XmppConnection.XmppConnectCallback {
                            override fun onConnected() {
                                logger.fine("Roster items: ${roster.devices.size}")

                                // Cleared before notifying, so listeners already see no start in
                                // progress.
                                connecting = false

                                startCallbacks.forEachListener {
                                    it.connected()
                                }
                                startCallback?.connected()
                            }

                            override fun onError(error: XmppConnection.XmppConnectionError) {
                                // XMPP failures carry the underlying connection error, while every
                                // Parse-side failure in this method reuses the shared
                                // parseServerError whose xmppConnectionError is null.
                                notifyConnectionFailed(ConnectionError(ConnectionError.ErrorType.XMPP_SERVER_FAILED, error))
                            }
                        })
                    }

                    if (e == null) {
                        logger.fine("session exists - connect")
                        val userId = currentUser.objectId
                        if (CrashlyticsLogger.enabled) {
                            CrashlyticsLogger.inbound.setUserIdentifier(userId)
                        }
                        completion.run()
                    } else {
                        logger.fine("session not exists - create")
                        val username = account.jid.username
                        val callback = ErrorCallback { error ->
                            if (error != null) {
                                logger.severe("Create anonymous account failed - $error")
                                notifyConnectionFailed(ConnectionError.parseServerError)
                            } else {
                                logger.fine("session create - login")
                                completion.run()
                            }
                        }

                        // With no logged-in cloud account, an anonymous one is created under the
                        // jid's username; otherwise the account is signed out. Both routes end in
                        // callback, which runs completion only when there is no error.
                        if (CloudAccount.getLoggedInAccount() == null) {
                            ParseCloud.callFunction("createAnonymousAccount", hashMapOf<String, Any>("xmppLogin" to username)) { result, error ->
                                CloudAccount.handleOtpResponse(callback, result, error)
                            }

                        } else {
                            CloudAccount.signOut(callback)
                        }
                    }
                }
            }
        }

        // Both ways of obtaining the server below meet here, so login always follows the same
        // path.
        val callback = OriginalMonitorApi.GetXmppServerCallback { host, port ->
            loginManager.login(loginCallback, host, port)
        }

        val xmppHost = OriginalMonitorApi.xmppHost
        val xmppPort = OriginalMonitorApi.xmppPort

        // A cached host and port are used only if both are present; otherwise they are fetched
        // through the getXmppServer cloud function.
        if (xmppHost != null && xmppPort != null) {
            callback.onXmppServer(xmppHost, xmppPort)
        } else {
            ParseCloud.callFunction("getXmppServer", null) { result, error ->
                OriginalMonitorApi.handleXmppServerResult(callback, result, error)
            }
        }
    }

    /**
     * Also called from the login and account callbacks inside connect(). It resets connecting,
     * then tells the multicast listeners before the single callback.
     */
    fun notifyConnectionFailed(error: ConnectionError) {
        connecting = false

        startCallbacks.forEachListener {
            it.connectionFailed(error)
        }
        startCallback?.connectionFailed(error)
    }

    fun disconnect() {
        xmppClient.connection.disconnect()
    }

    val isConnected: Boolean
        get() {
            return xmppClient.connection.isConnected
        }

    interface ConnectionStartCallback {
        fun connected()

        @ObjectiveCName("connectionFailed:")
        fun connectionFailed(error: ConnectionError)
    }

    /**
     * The only constructor sets errorType, so the lateinit field is always initialised.
     */
    class ConnectionError {
        lateinit var errorType: ErrorType
        var xmppConnectionError: XmppConnection.XmppConnectionError? = null

        enum class ErrorType {
            PARSE_SERVER_FAILED,
            XMPP_SERVER_FAILED
        }

        constructor(errorType: ErrorType, xmppConnectionError: XmppConnection.XmppConnectionError?) {
            this.errorType = errorType
            this.xmppConnectionError = xmppConnectionError
        }

        companion object {
            /**
             * One shared instance is returned for every Parse-side failure rather than a fresh
             * object each time.
             */
            val parseServerError = ConnectionError(ErrorType.PARSE_SERVER_FAILED, null)
        }
    }

    interface AppSessionListener {
        fun onSessionStarted()
        fun onSessionStopped()
    }

    interface ConnectionStateListener {
        fun connectionTemporallyLost()
        fun connectionRestored()
        fun reconnecting()
    }
}
