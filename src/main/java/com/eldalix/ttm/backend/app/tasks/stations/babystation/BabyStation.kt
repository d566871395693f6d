/*
 * Runs the baby side of monitoring: it captures microphone audio, camera, display and battery
 * state and serves them to the parent sessions it holds. Parents join through the StartMonitoring
 * RPC handler, which reuses a session with the same remote JID or creates one. The first parent
 * moves the state to AT_LEAST_ONE_STATION_CONNECTED, which creates a monitoringId and an
 * activity-log session. Losing the last parent moves it back to NO_STATION_CONNECTED, which stops
 * audio monitoring and finishes that session. Audio, voice and battery events go to sessions by
 * connection state: ONLINE ones get messages and audio buffers, OFFLINE ones get push
 * notifications and notification state-machine updates.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation

import android.hardware.Camera
import com.google.common.base.Preconditions
import com.google.common.eventbus.Subscribe
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.manager.PermissionManager
import com.eldalix.ttm.backend.app.Singletons
import com.eldalix.ttm.backend.app.TTMonitorApp
import com.eldalix.ttm.backend.app.audio.AudioManager
import com.eldalix.ttm.backend.app.audio.AudioTypes
import com.eldalix.ttm.backend.app.audio.SimpleAudioManagerCallback
import com.eldalix.ttm.backend.app.audio.utils.RangeContainer
import com.eldalix.ttm.backend.app.helpers.ProtobufHelper
import com.eldalix.ttm.backend.app.tasks.activitylog.ActiveMonitoringSession
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogSyncManager
import com.eldalix.ttm.backend.app.tasks.activitylog.CurrentActivityLogEvent
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionSuccessListener
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession
import com.eldalix.ttm.backend.app.tasks.stations.AbstractStation
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.BabyStationSettingsListener
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.BabyStationSettingsSendProvider
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.LocalBabyStationSettings
import com.eldalix.ttm.backend.app.tasks.stations.battery.Battery
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStateListener
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import com.eldalix.ttm.backend.app.tasks.stations.stateProcessor.EventState
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence
import com.eldalix.ttm.backend.app.tasks.xmpp.PresenceStatus
import com.eldalix.ttm.backend.app.types.ActivityLogEventType
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel
import com.eldalix.ttm.backend.app.utils.DelayedTask
import com.eldalix.ttm.backend.comm.messages.AbstractMessage
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest
import com.eldalix.ttm.backend.comm.messages.Messages
import com.eldalix.ttm.backend.comm.messages.RpcRequests
import com.eldalix.ttm.backend.comm.messages.RpcResponses
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger
import com.eldalix.ttm.backend.core.callbacks.BoolCallback
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback
import com.eldalix.ttm.backend.core.logging.TMLog
import com.eldalix.ttm.backend.core.utils.UUIDUtils
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener
import java.util.HashMap
import java.util.logging.Level
import pb.PbComm

class BabyStation : AbstractStation<BabyToParentSession>(), BatteryStateListener, BabyStationCommunicationProvider {

    /**
     * Republishes presence when settings change and applies mic sensitivity live. Both are wired
     * up in init and removed in release.
     */
    private val settingsListener = object : BabyStationSettingsListener {
        override fun onSettingsChanged() {
            updatePresence(this@BabyStation)
        }

        override fun onMicSensitivityChanged(level: MicSensitivityLevel) {

            // Applied straight to the running volume producer, so the new level takes effect
            // without restarting audio.
            audioMonitor.audioSource.volumeProducer.sensitivity = level.factor.toDouble()
        }
    }

    /**
     * Asked in handleStartRpc whether free time remains, and stopped or reset in stopMonitoring.
     */
    private var freeTimeCounter = FreeTimeCounter()

    /**
     * Set when the state enters AT_LEAST_ONE_STATION_CONNECTED and cleared at the end of
     * stopMonitoring. getMonitoringTime and the audio callbacks dereference it with !!, so they
     * expect a session to be active.
     */
    var activeMonitoringSession : ActiveMonitoringSession? = null
    var battery: Battery = Singletons.battery

    @JvmField
    var monitoringId: String? = null

    @JvmField
    var audioMonitor = AudioBabyMonitor()
    /**
     * Changed only through setState, which also starts or stops the monitoring run.
     */
    var state = BabyStationState.NO_STATION_CONNECTED
        private set
    /**
     * -1 means no noisy stretch has ended during this run; setState resets it when a run starts.
     */
    private var lastNoiseTime : Long = -1
    /**
     * startMonitoring requires this to be false and sets it. The focus listener uses it to start
     * monitoring on the first foreground.
     */
    var monitoringStarted: Boolean = false
    var lastStartupAnimation: StartupAnimation? = null
    enum class StartupAnimation { STAR, CIRCLE }
    /**
     * True while the app sits in the background with no parents, and the audio and battery
     * listeners are detached. The next foreground reattaches them, and release uses it to skip a
     * second battery removal.
     */
    private var audioStopped: Boolean = false

    /**
     * A foreground app-state send that is waiting for XMPP to reconnect. A newer deferral
     * overwrites it.
     */
    private var pendingRunnable: java.lang.Runnable? = null
    /**
     * Runs the deferred send once and drops it. It is registered only while sessions exist,
     * through onSessionsStarted and onSessionsEmpty.
     */
    private val xmppSuccessListener = XmppConnectionSuccessListener {
        pendingRunnable?.run()
        pendingRunnable = null
    }

    @JvmField
    val listeners = WeakMainThreadListener<BabyStationListener>()
    /**
     * Nullable so release can drop it after unregistering.
     */
    private var focusListener: AppFocus.FocusStateListener? = object: AppFocus.FocusStateListener {
        override fun onFocusChanged(state: AppFocus.State) {
            if(state == AppFocus.State.FOREGROUND) {
                // The foreground turns platformInbound's microphone off. The BACKGROUND branch
                // turns it back on, but only when parents are connected.
                AudioManager.getInstance().platformInbound.setMicrophoneEnabled(false)

                // The first foreground is what starts monitoring when nothing else has.
                if (monitoringStarted == false) startMonitoring()

                val stopped = audioStopped
                // Undoes the background detach: it reattaches the audio and battery listeners and
                // restores SENDER presence.
                if(stopped) {
                    audioStopped = false

                    audioMonitor.setAudioBabyMonitorListener(audioListener)
                    battery.listeners.addListener(this@BabyStation)

                    sendPresence()
                }

                // Waits 100 ms before reporting FOREGROUND. Without a live XMPP connection the
                // send is parked in pendingRunnable, and xmppSuccessListener runs it after
                // reconnect.
                val task = DelayedTask()
                task.schedule ({
                    if(hasConnectedSessions(this@BabyStation)) {
                        val command = Runnable {
                            sendAppState(PbComm.AppStateMessage.AppState.FOREGROUND)
                            task.cancel()
                        }

                        if(!AppSession.getInstance().isConnected) {
                            pendingRunnable = command
                        } else {
                            command.run()
                        }
                    }

                }, 100)

            } else if (state == AppFocus.State.BACKGROUND) {
                // With parents connected, the app keeps running in the background: they are told
                // so and the platform microphone is enabled.
                if(hasConnectedSessions(this@BabyStation)) {

                    sendAppState(PbComm.AppStateMessage.AppState.BACKGROUND)
                    AudioManager.getInstance().platformInbound.setMicrophoneEnabled(true)
                }

                // With no parents, audio and battery listeners are detached once, guarded by
                // audioStopped. Presence becomes not-chosen so parents stop seeing this device as
                // a sender.
                if(!hasConnectedSessions(this@BabyStation)) {
                    if(!audioStopped) {
                        audioStopped = true

                        audioMonitor.setAudioBabyMonitorListener(null)
                        battery.listeners.removeListener(this@BabyStation)

                        xmppClient.presence = Presence.createNotChosen()
                    }
                }

            }
        }
    }

    /**
     * Bridges AudioBabyMonitor events to parent sessions, the activity log and local listeners. It
     * is nulled in release.
     */
    private var audioListener: AudioBabyMonitorListener? = object : AudioBabyMonitorListener {
        override fun onAudioReady() {
            // Tells ONLINE parents that audio resumed after a temporary loss.
            sendAudioState(this@BabyStation, PbComm.BabyStationAudioStateMessage.BabyStationAudioState.AUDIO_ON_AGAIN)
        }
        override fun onAudioStopped() {
            sendAudioState(this@BabyStation, PbComm.BabyStationAudioStateMessage.BabyStationAudioState.AUDIO_LOST_TEMPORARLY)
        }

        // Errors and levels go only to local listeners, not to parents.
        override fun onError(e: Exception) {
            listeners.notifyListeners( {
                it.onError(e)
            }, false)
        }

        override fun onVoiceLevelChanged(level: Double) {
            listeners.notifyListeners( {
                it.onVoiceLevelChanged(level)
            }, false)
        }

        // NOISY marks the start of a noisy part in the activity log and SILENT the start of a
        // sleeping part. This happens only while a monitoring session is active.
        override fun onVoiceStateChanged(alEvent: VoiceState) {
            LOGGER.fine("Voice state changed: $alEvent")
            activeMonitoringSession?.let { monitoringSession ->

                if(alEvent == VoiceState.NOISY) {
                    // For offline parents, a NOISY event during an AWAKE activity event pushes
                    // their low state machine from LOW to HIGH. A machine already at HIGH is left
                    // unchanged.
                    forEachSessionInState(AbstractConnectedSession.ConnectionState.OFFLINE) { session ->
                        LOGGER.fine("Special awake state - alEvent: ${activeMonitoringSession!!.currentEvent!!.event.eventType}, " +
                                "saved state: ${session.notificationsEventsGenerator.lowStateMachine.state}")
                        if(activeMonitoringSession!!.currentEvent!!.event.eventType == ActivityLogEventType.AWAKE) {
                            val machine = session.notificationsEventsGenerator.lowStateMachine
                            if(machine.state == EventState.LOW) {
                                machine.setState(EventState.HIGH)
                            }
                        }
                    }

                    LOGGER.fine("Start noisy part (BS)")
                    activeMonitoringSession!!.startNoisyPart()
                } else if (alEvent == VoiceState.SILENT) {
                    LOGGER.fine("Start sleeping part (BS)")
                    activeMonitoringSession!!.startSleepingPart()
                }
            }

            // Stamps the time when a SILENT event arrives while the monitor still reports NOISY.
            // getLastNoise measures elapsed time from this stamp.
            if(audioMonitor.voiceState == VoiceState.NOISY && alEvent == VoiceState.SILENT) {
                lastNoiseTime  = System.currentTimeMillis()
            }
        }

        // Routes microphone chunks by data type. Strong data is stored in the activity log.
        // Listening data goes only to ONLINE sessions with listening on. Any other type goes to
        // every ONLINE session.
        override fun onAudioData(bs: ByteArray, i: Int, z: Boolean, type: RangeContainer.DataType) {
            //DATA FROM Microphone

            if(type == AudioTypes.strongDataType) {
                // Stored only while the current activity log event is an awake one
                activeMonitoringSession!!.addAudioData(bs, i.toLong())
            }

            //Send to parent
            forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE) { session ->
                if(type == AudioTypes.listeningDataType) {
                    // This data type is sent ONLY to the sessions where "listening" was started
                    if(session.listening) {
                        // The type is written as listeningDataType explicitly, the same value that
                        // the branch test already matched.
                        session.compressedAudioBuffers.writeAudio(bs, i, z, AudioTypes.listeningDataType)
                    }
                } else {
                    session.compressedAudioBuffers.writeAudio(bs, i, z, type)
                }
            }
        }
    }

    @JvmField
    val settings = LocalBabyStationSettings()
    /**
     * Shares the settings and the volume producer used by settingsListener, so both act on the
     * same sensitivity.
     */
    val micSensitivitySettings = BabyStationMicSensitivitySettings(settings, audioMonitor.audioSource.volumeProducer)

    /**
     * The camera code sees the station as connected when any session exists, and busy when any
     * session is broadcasting video.
     */
    @JvmField
    val cameraAndDisplay: CameraAndDisplay = CameraAndDisplay(object: CameraAndDisplay.BabyStationStateProvider {
        override fun isConnected(): Boolean {
            return hasConnectedSessions(this@BabyStation)
        }

        override fun isBusy(): Boolean {
            return anySession(object : SessionCondition {
                override fun test(session: BabyToParentSession): Boolean {
                    return session.broadcastingVideo
                }
            })
        }
    }, this)

    init {
        // The interruption callbacks are intentionally empty here.
        cameraAndDisplay.interruptionListeners.setListener(object: CameraAndDisplay.CameraInterruptionListener {
            override fun onInterruptionBegin() {

            }

            override fun onInterruptionEnd() {

            }
        })

        // Settings pushes go to every ONLINE session, because the null argument excludes no JID.
        settings.sendProvider = BabyStationSettingsSendProvider {
            sendDataRemoteSettings(null)
        }
        settings.addListener(settingsListener)

        // Registered for the station's lifetime and removed in release.
        AppFocus.getInstance().focusListeners.addListener(focusListener)
    }

    companion object {
        private val LOGGER = TMLog.getLogger(BabyStation::class.java, Level.INFO)

        /**
         * A custom getter, so AppSession's xmppClient is looked up again on every access rather
         * than cached.
         */
        private val xmppClient get() = AppSession.getInstance().xmppClient
        /**
         * Read once, when the companion object is initialised.
         */
        private val hardwareDevice = TTMonitorApp.getInstance().hardwareDevice

        /**
         * Republishes presence only if the station is already in SENDER or SENDER_CONNECTED, so a
         * background not-chosen presence is not overwritten. The avatar is also updated on an
         * unfinished monitoring session.
         */
        fun updatePresence(station: BabyStation) {
            val status = xmppClient.presence.status
            if(status == PresenceStatus.SENDER) {
                station.sendPresence()
            } else if (status == PresenceStatus.SENDER_CONNECTED) {
                station.sendPresenceConnected()
            }

            station.activeMonitoringSession?.let { session ->
                if(!session.isFinished) {
                    session.updateAvatarId(station.settings.avatar?.rowId)
                }
            }
        }

        /**
         * Builds one message and sends the same instance to each ONLINE session.
         */
        fun sendAudioState(station: BabyStation, state: PbComm.BabyStationAudioStateMessage.BabyStationAudioState) {
            val message = Messages.BabyStationAudioStateMessage(state)

            station.forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE) { session ->
                sendMessage(message, session)
            }
        }

        fun sendMessage(message: AbstractMessage<*>, session: BabyToParentSession) {
            LOGGER.fine("Sending message $message")
            session.sendMessage(message)
        }

        /**
         * Counts every session, whatever its connection state, OFFLINE and destroying ones
         * included.
         */
        fun hasConnectedSessions(station: BabyStation) : Boolean {
            return station.sessions.isNotEmpty()
        }
    }

    /**
     * Delivered through a Guava event bus subscription. The reply is built inside the free-time
     * callback, so it may be sent asynchronously.
     */
    @Subscribe
    private fun handleStartRpc(request: RpcRequests.StartMonitoringRpcRequest) {
        val response = PbComm.StartMonitoringRPCResponse.newBuilder()

        freeTimeCounter.start(object : FreeTimeCounterStartCallback {
            override fun onStarted(remainingFreeMillis: Long, premiumMonitoring: Boolean, started: Boolean) {
                var ok = true
                // Rejects only a started, non-premium counter with no time left. For example,
                // started=true, premium=false and remaining=0 gives SRPC_NO_FREE_TIME. With
                // started=false the same 0 is accepted.
                if (started && !premiumMonitoring && remainingFreeMillis <= 0) {
                    ok = false
                    response.resultCode = PbComm.StartRPCResultCode.SRPC_NO_FREE_TIME
                }

                if(ok) {
                    //Common values:
                    val batteryStatus = battery.status.toPbStatus()
                    response.batteryStatus = batteryStatus

                    val datsSenderStationConfiguration = PbComm.DataSenderStationConfiguration.newBuilder()
                    // Reports 0 cameras when camera permission is missing, rather than querying
                    // the hardware.
                    val cameras = if (PermissionManager.hasCameraPermission(MyApp.getAppContext()))
                        Camera.getNumberOfCameras() else 0
                    datsSenderStationConfiguration.numberOfCameras = cameras
                    datsSenderStationConfiguration.addAllSupportedFeatures(ProtobufHelper.getSupportedFeatures())
                    response.senderStationConfiguration = datsSenderStationConfiguration.build()

                    response.remainingFreeTime = remainingFreeMillis
                    response.premiumMonitoring = premiumMonitoring

                    val from = request.from
                    var session : BabyToParentSession ?= null
                    // Matches a returning parent by remote JID. The first match wins.
                    for(s in sessions) {
                        if(s.remoteJid == from) {
                            session = s
                            break
                        }
                    }

                    if(session != null) {

                        if(request.pb.hasAvatar()) {
                            val avatar = request.pb.avatar
                            // The parent's avatar is adopted only when the request carries one and
                            // the remote device belongs to this user.
                            if(session!!.xmppDevice.isMyDevice()) {
                                settings.setAvatarId(avatar.objectId)
                            }
                        }

                        //Send settings:
                        response.dataRemoteSettings = settings.buildRemoteSettings()

                        response.monitoringId = monitoringId
                        response.monitoringTime = getMonitoringTime()
                        response.lastNoise = getLastNoise()

                        // Replies first, then marks the session ONLINE and flushes its direct
                        // channel.
                        request.response(RpcResponses.StartMonitoringRpcResponse(response.build()))
                        session!!.connectionState = AbstractConnectedSession.ConnectionState.ONLINE
                        session!!.directChannel.flush()

                        LOGGER.fine("Restarted existing connection with ${session!!.remoteJid}")

                    } else {
                        //Create new connection
                        val newStation = BabyToParentSession(this@BabyStation, request.from)

                        // The avatar is adopted only when the new remote device is this user's
                        // own.
                        val avatar = request.pb.avatar
                        if(newStation.xmppDevice.isMyDevice()) {
                            settings.setAvatarId(avatar.objectId)
                        }

                        //Send settings:
                        response.dataRemoteSettings = settings.buildRemoteSettings()

                        // Deferred so that monitoringId and the monitoring time are read after
                        // setState. For the first parent, setState creates the id and the
                        // activity-log session.
                        val onCompleteListener = SimpleCallback {
                            response.monitoringId = monitoringId
                            response.monitoringTime = getMonitoringTime()
                            response.lastNoise = getLastNoise()

                            request.response(RpcResponses.StartMonitoringRpcResponse(response.build()))
                        }

                        // Added before counting, so sessions.size includes the newcomer. A count
                        // of 1 therefore means the first parent.
                        this@BabyStation.addSession(newStation)
                        //Set audio channel
                        AudioManager.getInstance().createOutputChannel(newStation.audioOutput, SimpleAudioManagerCallback { error ->
                            if(error != null) {

                                LOGGER.severe("Cannot add audio channel to BS! $error")
                            } else {
                                LOGGER.fine("Added new audio channel to $newStation")

                            }
                        })

                        // Marked ONLINE before the state change, so the first parent is among the
                        // ONLINE sessions that setState's listeners reach.
                        newStation.connectionState = AbstractConnectedSession.ConnectionState.ONLINE

                        val count = sessions.size

                        // The first parent starts a monitoring run. setState runs
                        // onCompleteListener synchronously once the run is set up.
                        if(count == 1) {
                            setState(BabyStationState.AT_LEAST_ONE_STATION_CONNECTED, onCompleteListener)
                        } else {
                            // state was already connected
                            listeners.notifyListeners( {
                                it.onRemoteConnected(newStation)
                            }, false)

                            onCompleteListener.onDone()
                        }

                        // Logs how many parents are connected, counting the new one.
                        AnalyticsEventLogger.getInstance().inbound.logEvent("ps_connected",
                                hashMapOf<String, Any>("stations_count" to count))

                        LOGGER.fine("Create new connection with ${newStation.remoteJid}")
                    }

                    // For a returning parent, settings go to the other ONLINE sessions. On the
                    // new-session path session is still null, so every ONLINE session gets them,
                    // the new one included.
                    sendDataRemoteSettings(session)
                } else {
                    // A rejected start replies with only the result code set.
                    request.response(RpcResponses.StartMonitoringRpcResponse(response.build()))
                }
            }
        })
    }

    /**
     * Skips the session whose remote JID matches the argument. Null reaches every ONLINE session.
     */
    fun sendDataRemoteSettings(session: AbstractConnectedSession<*>?) {

        val message = Messages.DataRemoteSettingsMessage(settings.buildRemoteSettings())
        val jid = session?.remoteJid

        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE) {session ->
            if(jid == null || jid.equals(session.remoteJid) == false) {
                session.sendMessage(message)
            }
        }
    }

    /**
     * Removes the session, then disposes its audio output channel. disconnectSession calls super
     * directly and does its own disposal.
     */
    public override fun removeSession(session: BabyToParentSession) {
        val connectedStation = session as BabyToParentSession

        LOGGER.fine("removeAndCleanupConnectedStation")
        super.removeSession(connectedStation)

        AudioManager.getInstance().disposeOutputChannel(connectedStation.audioOutput, SimpleAudioManagerCallback {
            LOGGER.fine("AudioManager.getInstance().disposeOutputChannel")
        })
    }

    /**
     * Pairs with onSessionsStarted. It restores the normal audio options and AppSession's
     * listener, and detaches the reconnect hook used for deferred foreground sends.
     */
    override fun onSessionsEmpty() {
        AudioManager.getInstance().setAudioOptions(AudioManager.AudioOptions.STOP_ANDROID_IN_CALL)
        AppSession.getInstance().listenerEnabled = true
        LOGGER.fine("remove connection success listener!")
        AppSession.getInstance().xmppClient.connection.successListeners.removeListener(xmppSuccessListener)
    }

    /**
     * While any session exists, audio runs in the in-call mode, AppSession's listener is off, and
     * reconnects replay pendingRunnable.
     */
    override fun onSessionsStarted() {
        AudioManager.getInstance().setAudioOptions(AudioManager.AudioOptions.START_ANDROID_IN_CALL)
        AppSession.getInstance().listenerEnabled = false
        AppSession.getInstance().xmppClient.connection.successListeners.addListener(xmppSuccessListener)
    }

    /**
     * Milliseconds since the active monitoring session started. It needs activeMonitoringSession
     * to be set.
     */
    fun getMonitoringTime() : Long {
        return System.currentTimeMillis() - activeMonitoringSession!!.startTime
    }

    /**
     * Returns 0 while noisy, -1 if no noisy stretch has ended in this run, and otherwise elapsed
     * ms. For example, lastNoiseTime 10,000 and now 25,000 gives 15,000.
     */
    fun getLastNoise(): Long {
        val t = System.currentTimeMillis()

        if(audioMonitor.voiceState == VoiceState.NOISY) {
            //NOW
            return 0
        } else if (lastNoiseTime == -1.toLong()) {
            return -1
        } else {
            return t - lastNoiseTime
        }
    }

    /**
     * Reaches only ONLINE sessions, so offline parents miss app-state changes.
     */
    fun sendAppState(state: PbComm.AppStateMessage.AppState) {
        val message = Messages.AppStateMessage(state)

        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE) { session ->
            BabyStation.sendMessage(message, session)
        }
    }

    /**
     * Sends the current video and flashlight state to ONLINE sessions other than the given one. A
     * null session means all of them.
     */
    fun sendDisplayState(session: AbstractConnectedSession<*>?) {
        val message = cameraAndDisplay.getVideoFlashlightState()
        val jid = session?.remoteJid

        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE) { remoteSession ->
            if (jid == null || jid.equals(remoteSession.remoteJid) == false) {
                remoteSession.sendMessage(message)
            }
        }
    }

    /**
     * Connected presence carries the avatar server id and monitoringId. Plain SENDER presence
     * below carries only the avatar.
     */
    fun sendPresenceConnected() {
        xmppClient.presence = Presence(PresenceStatus.SENDER_CONNECTED, HashMap<String, String?>().apply {
            put("avatar_id", settings.avatar?.serverId)
            put("monitoring_id", monitoringId)
        })
    }

    fun sendPresence() {
        xmppClient.presence = Presence(PresenceStatus.SENDER, hashMapOf("avatar_id" to settings.avatar?.serverId))
    }

    /**
     * Must run once per station. A second call fails Guava's checkState with
     * IllegalStateException. Sensitivity is set from settings before the audio listener attaches.
     * SENDER presence is published only after audio starts without error.
     */
    fun startMonitoring() {
        Preconditions.checkState(monitoringStarted == false)
        monitoringStarted = true
        audioStopped = false

        audioMonitor.audioSource.volumeProducer.sensitivity = settings.getMicSensitivity().factor.toDouble() //Set init sensitivity
        audioMonitor.setAudioBabyMonitorListener(audioListener)
        battery.listeners.addListener(this)

        cameraAndDisplay.wakeCamera(null)

        audioMonitor.start( { error ->
            LOGGER.fine("Audio started $error")
            if(error != null) {
                listeners.notifyListeners( {
                    it.onError(error)
                }, false)
            } else {
                sendPresence()

                listeners.notifyListeners( {
                    it.onUpdate()
                }, false)
            }
        })
    }

    /**
     * If any session is listening, voice cancellation is disabled and the audio source transmits.
     * Otherwise cancellation is enabled and transmitting is off.
     */
    fun updateVoiceCancelation() {
        var enableNoisyPartVoiceCancellation = false

        for (s in sessions) {
            if(s.listening) {
                enableNoisyPartVoiceCancellation = true
            }
        }

        audioMonitor.audioSource.apply {
            if(enableNoisyPartVoiceCancellation) {
                audioManager.setAudioOptions(AudioManager.AudioOptions.DISABLE_VOICE_CANCELATION)
            } else {
                audioManager.setAudioOptions(AudioManager.AudioOptions.ENABLE_VOICE_CANCELATION)
            }
            transmitting = enableNoisyPartVoiceCancellation
        }
    }

    /**
     * The requesting session is excluded from the display-state broadcast. It learns the new state
     * through the callback instead.
     */
    fun onCameraChanged(session: BabyToParentSession, callback: BabyStationChangeCameraCallback,
                        state: Messages.VideoFlashlightState) {
        sendDisplayState(session)
        callback.onCameraChanged(state)
    }

    /**
     * Marks the session as destroying, removes it and disposes its audio channel. The last removal
     * ends the run through setState, which gets the callback. With parents still left, the
     * callback runs only when fromRemote is false. Both stop paths pass true, so their callback
     * waits for the last parent's setState.
     */
    fun disconnectSession(session: BabyToParentSession, fromRemote: Boolean, callback: SimpleCallback?) {
        session.connectionState = AbstractConnectedSession.ConnectionState.INITIALIZING_OR_DESTROYING

        LOGGER.fine("removeAndCleanupConnectedStation")
        super.removeSession(session)
        AudioManager.getInstance()
                .disposeOutputChannel(session.audioOutput, SimpleAudioManagerCallback {
                    LOGGER.fine("AudioManager.getInstance().disposeOutputChannel")
                })

        val count = sessions.size
        if(count == 0) {
            setState(BabyStationState.NO_STATION_CONNECTED, callback)
        } else {
            listeners.notifyListeners( {
                it.onRemoteDisconnected(session)
            }, false)

            if(callback != null && !fromRemote) {
                callback.onDone()
            }
        }

        // Logs the remaining parent count after removal.
        AnalyticsEventLogger.getInstance().inbound.logEvent("ps_disconnected", hashMapOf<String, Any>("stations_count" to count))
    }

    /**
     * A battery state change pushes a low-battery notification with the level to each OFFLINE
     * parent.
     */
    override fun onStateChanged(status: BatteryStatus) {
        forEachSessionInState(AbstractConnectedSession.ConnectionState.OFFLINE) { session ->
            val notif = InMonitoringPushNotifications.lowBatteryNotification(monitoringId, status.level.toLong())
            InMonitoringPushNotifications.sendPushNotification(session.remoteJid, notif)
        }
    }

    /**
     * Sends battery.status rather than the passed status, as one new message per ONLINE session.
     */
    override fun onStatusUpdate(status: BatteryStatus) {
        val st = battery.status
        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE) { session ->
            session.sendMessage(Messages.BatteryStatusMessage(st.toPbStatus()))
        }
    }

    /**
     * An offline parent cannot answer an RPC, so it is told by push and then disconnected at once.
     */
    fun stopOfflineSession(callback: SimpleCallback?, session: BabyToParentSession) {
        LOGGER.fine("Stop offline session $session")
        val notif = InMonitoringPushNotifications.monitoringStoppedNotification(monitoringId)
        InMonitoringPushNotifications.sendPushNotification(session.remoteJid, notif)

        disconnectSession(session, true, callback)
    }

    /**
     * Asks the online parent to stop with a user-stop reason, then disconnects it whether the RPC
     * succeeds or fails.
     */
    fun stopOnlineSession(callback: SimpleCallback?, session: BabyToParentSession) {
        LOGGER.fine("Stop online session $session")
        val request: AbstractRpcRequest<PbComm.StopMonitoringFromBabyRPCRequest, RpcResponses.EmptyRpcResponse> =
                RpcRequests.StopMonitoringFromBabyRpcRequest(PbComm.StopFromBSRpcReasonCode.STOP_REASON_USER_STOP)
        request.setCallback(object : IRpcRequestCallback<RpcResponses.EmptyRpcResponse> {

            override fun onResponse(response: RpcResponses.EmptyRpcResponse) {
                // The membership check keeps a session from being disconnected twice if the parent
                // removed it first.
                if (session in sessions) disconnectSession(session, true, callback)
            }

            override fun onFailure(exeption: RpcExeption) {
                // The parent session is disconnected also when the request fails, unless the
                // parent's own stop has removed it meanwhile (a session is released once)
                if (session in sessions) disconnectSession(session, true, callback);
            }
        })

        session.sendRpc(request)
    }

    /**
     * Short-circuits on the first session that matches. No sessions gives false.
     */
    fun anySession(condition: SessionCondition): Boolean {
        for(s in sessions) {
            if(condition.test(s)) {
                return true
            }
        }

        return false
    }

    interface SessionCondition {
        fun test(session: BabyToParentSession): Boolean
    }

    /**
     * True if the counter is running, the subscription is active or remaining time is above 0. The
     * callback is called synchronously.
     */
    fun hasFreeTime(callback: BoolCallback) {
        val freeTimeCounter1 = freeTimeCounter

        val b = freeTimeCounter1.running || freeTimeCounter1.cloudAccount.isSubscriptionActive() || freeTimeCounter1.getRemainingTime() > 0
        callback.onResult(b)
    }

    /**
     * Does nothing, callback included, when the state is unchanged.
     */
    private fun setState(newState: BabyStationState, callback: SimpleCallback?) {
        if(state != newState) {
            state = newState

            if(newState == BabyStationState.NO_STATION_CONNECTED) {

                // Read before the monitoring session is finished, because stopMonitoring's
                // callback nulls it.
                val second: Long = getMonitoringTime()

                val onStopped = SimpleCallback {
                    listeners.notifyListeners( {
                        it.onStateChanged(newState)
                    }, false)

                    callback?.onDone()

                    AnalyticsEventLogger.getInstance().inbound.logEvent("monitoring_stopped",
                            hashMapOf<String, Any>("monitoring_time" to second.toFloat() / (1000f * 3600f)))
                }

                // Audio monitoring is stopped without waiting for completion.
                audioMonitor.stopMonitoring(SimpleCallback {})

                // Camera idle state is released only when no video is being received.
                cameraAndDisplay.flashlightIntensity = 0.1f
                if(!cameraAndDisplay.receivingVideo) {
                    cameraAndDisplay.releaseIdleState()
                }

                // Cleared before stopMonitoring, so stop notifications built later in this path
                // get a null monitoringId.
                monitoringId = null

                // Sessions are empty on this path, so stopMonitoring goes straight to the
                // free-time handling.
                stopMonitoring(onStopped)

            } else if (state == BabyStationState.AT_LEAST_ONE_STATION_CONNECTED) {
                val onStarted = SimpleCallback {
                    listeners.notifyListeners( {
                        it.onStateChanged(newState)
                    }, false)

                    callback?.onDone()

                    AnalyticsEventLogger.getInstance().inbound.logEvent("monitoring_started", null)
                }

                // Each run gets a new id and starts with no recorded noise.
                monitoringId = UUIDUtils.randomUuid()
                lastNoiseTime = -1

                // The activity-log session is tagged with the id, the avatar and this device's id.
                activeMonitoringSession = ActivityLogSyncManager.getInstance()
                        .startSession(monitoringId, settings.avatar, hardwareDevice.deviceId)

                audioMonitor.startMonitoring()

                // Avoids republishing when presence is already SENDER_CONNECTED.
                if (xmppClient.presence.status != PresenceStatus.SENDER_CONNECTED) {
                    sendPresenceConnected()
                }

                // Starts the camera idle timer with 13000 ms.
                cameraAndDisplay.restartIdleTimer(13000L)

                // Forwards monitoring-time ticks to local listeners.
                activeMonitoringSession!!.timeListeners.setListener(
                        ActiveMonitoringSession.MonitoringTimeUpdateListener { time ->
                            listeners.notifyListeners( {
                                it.onMonitoringTimeUpdated(time)
                            }, false)
                        })

                activeMonitoringSession!!.updateListeners.setListener(object : ActiveMonitoringSession.ActivityLogUpdateListener {
                    override fun onUpdateMessage(message: Messages.ActivityLogUpdateMessage) {
                        // Activity log updates go only to ONLINE parents that have the activity
                        // log turned on.
                        forEachSessionInState(AbstractConnectedSession.ConnectionState.ONLINE) { session ->
                            if (session.activityLogActive) {
                                LOGGER.info("Sending activity log update: $message")
                                session.sendMessage(message)
                            } else {
                                LOGGER.info("NOT Sending activity log update: $message")
                            }
                        }
                    }

                    // A new SLEEPING event lowers each OFFLINE parent's notification machine, and
                    // an AWAKE event raises it. Other event types leave it unchanged.
                    override fun onEventStarted(event: CurrentActivityLogEvent) {
                        forEachSessionInState(AbstractConnectedSession.ConnectionState.OFFLINE) { session ->
                            val generator = session.notificationsEventsGenerator
                            generator.activityEvent = event
                            if (event.eventType == ActivityLogEventType.SLEEPING) {
                                generator.lowStateMachine.setState(EventState.LOW)
                            } else if (event.eventType == ActivityLogEventType.AWAKE) {
                                generator.lowStateMachine.setState(EventState.HIGH)
                            }
                        }
                    }
                })

                // Runs synchronously, so a pending start reply sees the new monitoringId.
                onStarted.onDone()
            }
        }
    }

    /**
     * With parents connected, each is stopped first (the stop RPC, or a push to an offline one);
     * the last one's disconnect comes back here through setState. Then presence goes back to
     * SENDER, and the monitoring session is finished and released.
     * activeMonitoringSession must be non-null when callback2 runs.
     */
    fun stopMonitoring(callback: SimpleCallback?) {
        // Each stop gets the same callback. Only the final disconnect's setState passes it on, and
        // that nested call takes the empty-sessions path below.
        if (sessions.isNotEmpty()) {
            forEachSession { session ->
                if (session.connectionState == AbstractConnectedSession.ConnectionState.ONLINE) {
                    stopOnlineSession(callback, session)
                } else {
                    stopOfflineSession(callback, session)
                }
            }
            return
        }

        // Restores SENDER presence if needed, finishes and releases the activity-log session, and
        // then reports done.
        val callback2 = SimpleCallback {
            if (!xmppClient.presence.status.equals(PresenceStatus.SENDER)) {
                sendPresence()
            }

            //Stop current file and finish the session
            activeMonitoringSession!!.finish()

            activeMonitoringSession!!.release()
            activeMonitoringSession = null

            callback?.onDone()
        }

        //Stop freetime - or save if its not possible
        val freeTimeCounter1 = freeTimeCounter
        // Not running: finish now. Unlimited or subscribed: reset and finish. Otherwise the
        // counter's stop runs callback2 once it completes.
        if(!freeTimeCounter1.running) {
            callback2.onDone()
        } else if(freeTimeCounter1.unlimited || freeTimeCounter1.cloudAccount.isSubscriptionActive()) {
            freeTimeCounter1.reset()
            callback2.onDone()
        } else {
            freeTimeCounter1.stop(callback2)
        }
    }

    /**
     * Unregisters focus and settings listeners and releases owned components. Dropping
     * pendingRunnable and audioListener leaves nothing to run after release.
     */
    override fun release() {
        super.release()

        pendingRunnable = null

        AppFocus.getInstance().focusListeners.removeListener(focusListener)
        focusListener = null

        settings.removeListener(settingsListener)

        settings.release()

        micSensitivitySettings.release()

        cameraAndDisplay.release()

        listeners.release()

        audioMonitor.release()
        audioListener = null

        // The battery listener is registered only while monitoring has started and audio is not in
        // the background-stopped state.
        if (monitoringStarted && !audioStopped) battery.listeners.removeListener(this)
    }
}
