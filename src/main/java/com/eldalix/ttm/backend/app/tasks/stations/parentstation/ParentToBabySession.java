/*
 * Runs the parent side of monitoring one baby station. The constructor builds its helpers from the
 * start-monitoring response and subscribes to network state, ping, audio and settings events. It
 * also registers listeners on the app-wide cloud account and XMPP connection and starts a
 * 10-second refresh timer. The listeners feed a single error manager, whose changes and the
 * session's times and audio state all flow into the state proxy that UI listeners observe.
 * Event-bus handlers apply messages from the baby station, and onStart opens audio playback,
 * pinging and the direct channel. stopMonitoring, disconnectFromBabyStation and release end the
 * session, and release must undo every registration made in the constructor.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.app.audio.SimpleAudioManagerCallback;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnection;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionStateListener;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccountListener;
import com.eldalix.ttm.backend.app.tasks.commands.ParentStationCommandPlayer;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.stations.StationAvatar;
import com.eldalix.ttm.backend.app.tasks.stations.VoiceState;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.DisconnectFromBabyStationCallback;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.BabyStationSettingsListener;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.settings.RemoteBabyStationSettings;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus;
import com.eldalix.ttm.backend.app.tasks.stations.p2.PingableService;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcConnectionState;
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.MainThreadListener;
import com.eldalix.ttm.backend.database.model.DbAvatar;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import pb.PbAppState;

/**
 * A session started on the parent station to monitor given baby station.
 *
 * Start monitoring by creating new session of parent and baby station.
 * Next use {@link ParentStationVideo} to assign a view to display video. Also use {@link AudioParentReceiver} to receive audio.
 * To release all resources call {@link ParentToBabySession#disconnectFromBabyStation(DisconnectFromBabyStationCallback)}.
 *
 * You can listen to session events via {@link ConnectedParentStationListener} or to state changes via {@link ParentStationStateProxy}
 */
public class ParentToBabySession extends AbstractConnectedSession<ParentStation> implements ParentStationStateProvider {

    public static final Logger logger = TMLog.getLogger(ParentToBabySession.class, Level.INFO);

    /**
     * ID which is assigned to each monitoring started on Parent Station.
     */
    public final String monitoringId;

    public final ParentStationCommandPlayer commandPlayer;

    public final ParentStationVideo video;

    public final AudioParentReceiver audioReceiver;

    public final ParentStationStateProxy stateProxy;

    /**
     * Assigned in the constructor after the connection and ping listeners are created; those
     * listeners only read it when invoked, and both are registered after it is set.
     */
    public ParentStationErrorManager errorManager;

    public final ListeningModeFunctionality listeningMode;

    public final PushToTalkFunctionality pushToTalk;

    public final InMonitoringActivityLogFunctionality activityLog;

    public final ParentToBabySessionOfflineMode offlineMode;

    /**
     * Kept in a field so release can remove exactly this listener from the ping service and drop
     * the reference.
     */
    public PingableService.PingListener pingListener;

    /**
     * All listeners notified about session events.
     */
    public MainThreadListener<ConnectedParentStationListener> listeners =
    new MainThreadListener<>();

    @Weak
    public ParentToBabySession self;
    public RemoteBabyStationSettings remoteSettings;

    /**
     * Local-clock time when monitoring began, back-dated from the monitoring time the baby station
     * reported.
     */
    public long monitoringStart;
    /**
     * Local-clock time when noise last ended, or -1 when no noise is known.
     */
    public long lastNoiseTime;
    /**
     * Local-clock time when the free monitoring time runs out; only used when the account is
     * limited.
     */
    public long freeTimeDeadline;
    public boolean premiumMonitoring;
    public Timer timer;
    /**
     * Set once by stopMonitoring so the ping and audio teardown runs only a single time.
     */
    public boolean stopped;

    public CloudAccountListener cloudAccountListener;
    public XmppConnectionStateListener connectionStateListener;
    public ParentToBabySessionOfflineMode.SaveStationStateListener saveStateListener;

    public ParentToBabySession(ParentStation station,
                               Jid remoteJid,
                               RpcResponses.StartMonitoringRpcResponse response)
    {
        // The superclass supplies directChannel, xmppDevice, eventBus and the pingableService
        // field used below, so it must run before any of them are read.
        super(station, remoteJid);

        this.self = this;
        this.cloudAccountListener = () -> self.updateFreeTime(); // each time cloud account changes - update remaining free time

        connectionStateListener = new XmppConnectionStateListener() {

            private void handleConnected() {
                errorManager.removeError(ParentStationError.MY_NETWORK_ERROR);
                // Ping recovery is resumed only if onStart already started the ping service;
                // before that, a reconnect must not begin pinging.
                if (pingableService.started) {
                    pingableService.onConnected();
                }
            }

            private void handleDisconnected() {
                errorManager.raiseError(ParentStationError.MY_NETWORK_ERROR);
            }

            @Override
            public void onStateChanged(@Nonnull XmppConnection.XmppConnectionState oldState, @Nonnull XmppConnection.XmppConnectionState newState) {
                if (newState == XmppConnection.XmppConnectionState.CONNECTED) {
                    handleConnected();
                }
                if (newState == XmppConnection.XmppConnectionState.DISCONNECTED) {
                    handleDisconnected();
                }
            }

            @Override
            public void onConnectionError(XmppConnection.XmppConnectionError error) {

            }
        };

        // The proxy and functionality objects are created first because the listeners below and
        // the error manager callbacks write into them.
        stateProxy = new ParentStationStateProxy();

        listeningMode = new ListeningModeFunctionality(this);
        activityLog = new InMonitoringActivityLogFunctionality(this, this);
        pushToTalk = new PushToTalkFunctionality(this);
        offlineMode = new ParentToBabySessionOfflineMode(this);

        this.monitoringId = response.getMonitoringId();

        this.video = new ParentStationVideo(this, directChannel);

        commandPlayer = new ParentStationCommandPlayer(this, this.xmppDevice, eventBus);

        audioReceiver = new AudioParentReceiver(remoteJid.toBareJid());

        // Errors are funnelled through this manager; onErrorSet passes the error to the proxy, and
        // onErrorCleared passes null so the proxy shows no error.
        errorManager = new ParentStationErrorManager(new ParentStationErrorManager.ParentStationErrorManagerListener() {
            @Override
            public void onErrorSet(ParentStationError error) {
                stateProxy.updateErrorState(error);
            }

            @Override
            public void onErrorCleared() {
                stateProxy.updateErrorState(null);
            }
        });

        pingableService = new PingableService(remoteJid);

        pingListener = new PingableService.PingListener() {
            @Override
            public void onPingReceived(PingableService.PingMode mode, float timeDiff) {

                logger.fine("WebRTC state " + directChannel.connectionState);
                // if we got a ping and we are disconnected - initiate connection
                if (directChannel.connectionState == WebRtcConnectionState.DISCONNECTED) {
                    directChannel.initiateConnection();
                }

                logger.fine("Ping timer roundtrip - mode " + mode + ", latency: " + timeDiff);
            }

            @Override
            public void onPingRecovered(PingableService.PingMode mode) {
                logger.warning("Ping timer back ok! " + mode);
                errorManager.removeError(ParentStationError.HIS_NETWORK_ERROR);
            }

            @Override
            public void onPingExpired(PingableService.PingMode mode) {
                logger.warning("Ping timer expired!" + mode);
                // Only an expired SLOW ping raises the remote network error; SLOW is the mode used
                // while the direct connection is off, see onDirectConnectionEnabled.
                if (mode == PingableService.PingMode.SLOW) {
                    errorManager.raiseError(ParentStationError.HIS_NETWORK_ERROR);
                }
                if (mode == PingableService.PingMode.FAST) {
                    WebRtcConnectionState connectionState = directChannel.connectionState;
                }
            }
        };

        pingableService.listeners.addListener(this.pingListener);

        AudioParentRecieverListener audioReceiverListener = new AudioParentRecieverListener() {
            @Override
            public void voiceStateChanged(VoiceState newState) {
                // Switching to SILENT marks the moment noise ended, so the silence duration is
                // counted from now and pushed at once rather than waiting for the timer.
                if(newState == VoiceState.SILENT) {
                    lastNoiseTime = System.currentTimeMillis();
                    updateSilenceDuration();
                }

                // This reads the previous state from the proxy, so it must run before
                // updateVoiceState; leaving NOISY zeroes the displayed noise level.
                if(newState != VoiceState.NOISY && stateProxy.getVoiceState() == VoiceState.NOISY) {
                    stateProxy.updateNoiseLevel(0);
                }
                stateProxy.updateVoiceState(newState);
            }

            @Override
            public void normalVoiceLevelChanged(double normalVoiceLevel) {
                // Voice levels are forwarded only while the state is NOISY, so the displayed level
                // stays at the zero set when noise ended.
                if(stateProxy.getVoiceState() == VoiceState.NOISY) {
                    stateProxy.updateNoiseLevel(normalVoiceLevel);
                }
            }

            @Override
            public void listeningStarted() {
                errorManager.removeError(ParentStationError.MY_AUDIO_INTERRUPTION);
            }

            @Override
            public void listeningVoiceLevelChanged(double listeningVoiceLevel) {
                listeningMode.listeningVoiceLevel = listeningVoiceLevel;
                listeningMode.listeners.notifyListeners(listeningMode::notifyListener, false);
            }

            @Override
            public void listeningStopped() {
                // The interruption error stays raised from the microphone's loss until its audio
                // flows again.
                errorManager.raiseError(ParentStationError.MY_AUDIO_INTERRUPTION);
            }
        };

        // The receiver holds one listener, set here, rather than a list.
        audioReceiver.listeners.set(audioReceiverListener);

        // get baby station settings

        remoteSettings = new RemoteBabyStationSettings(response.getDataRemoteSettings(), this.xmppDevice);
        // settingsListener is a field initializer, which runs before this constructor body, so it
        // is already non-null here.
        remoteSettings.addListener(settingsListener);
        // Local changes to the baby station's settings are sent to it as a
        // DataRemoteSettingsMessage through this session.
        remoteSettings.sendProvider = settings -> sendMessage(new Messages.DataRemoteSettingsMessage(settings));

        stateProxy.updateBatteryStatus(new BatteryStatus(response.getBatteryStatus()));

        logger.fine("Remaining free time: " + response.getRemainingFreeTime());
        logger.fine("Start latency: " + response.getLatency());

        // Estimates when the baby station built the response by subtracting half the round-trip
        // latency; with latency 200 ms, now is the current time minus 100 ms.
        long now = System.currentTimeMillis() - response.getLatency()/2;
        long lastNoise = response.getLastNoise();

        // Turns reported durations into local timestamps; monitoring time 60000 ms with the
        // example above puts the start 60.1 s before the current time.
        this.monitoringStart = now - response.getMonitoringTime();

        // A negative last-noise value means no noise was recorded and is stored as -1, which
        // updateSilenceDuration shows as null.
        this.lastNoiseTime = lastNoise < 0 ? -1 : now - response.getLastNoise();

        this.freeTimeDeadline = now + response.getRemainingFreeTime();

        this.premiumMonitoring = response.getPb().getPremiumMonitoring();

        // The video component is told how many cameras the baby station has.
        video.frameCount = response.getSenderConfiguration().getNumberOfCameras();

        // Offline mode asks this listener to write the station's JID, monitoring id and video,
        // activity-log and mute flags into the saved state.
        saveStateListener = new ParentToBabySessionOfflineMode.SaveStationStateListener() {
            @Override
            public void onSaveStationState(PbAppState.ParentStationState.Builder builder) {
                String fullJid = ParentToBabySession.this.remoteJid.toFullJid();
                builder.setJid(fullJid);
                builder.setMonitoringId(monitoringId);
                builder.setVideoEnabled(video.videoStarted);
                builder.setActivityLogOpened(activityLog.sessionLoaded);
                builder.setMuteModeEnabled(audioReceiver.audioDataOutput.isPaused());
            }
        };
        offlineMode.saveStationStateListeners.addListener(saveStateListener);

        // CloudAccount.listeners is static, so this registration keeps the session reachable until
        // release removes it.
        CloudAccount.listeners.addListener(cloudAccountListener);

        XmppConnection connection = AppSession.getInstance().xmppClient.connection;
        connection.stateListeners.addListener(connectionStateListener);

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        // Runs refreshTimes immediately and then every 10000 ms on the Timer's background thread
        // until release cancels it.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshTimes(ParentToBabySession.this);
            }
        }, 0, 10000);
    }

    /**
     * When the baby station's settings change, the avatar is refreshed, falling back to the
     * default avatar when none is set. The activity log is requested again only if it was already
     * loaded.
     */
    public BabyStationSettingsListener settingsListener = new BabyStationSettingsListener() {
        @Override
        public void onSettingsChanged() {
            // update avatar
            DbAvatar avatar = remoteSettings.getAvatar();
            if (avatar != null) {
                stateProxy.updateAvatarInfo(new StationAvatar(avatar));
            } else {
                stateProxy.updateAvatarInfo(StationAvatar.createDefault());
            }

            if(activityLog.sessionLoaded) {
                // update log
                activityLog.requestActivityLog(null, false);
            }
        }

        @Override
        public void onMicSensitivityChanged(@Nonnull MicSensitivityLevel newLevel) {
            // do nothing
        }
    };

    /**
     * Message from baby application if it was moved to background or foreground.
     * Raising/cleaning error about background interruption on parent station.
     */
    @Subscribe
    private void handleAppStateMessage(Messages.AppStateMessage event) {
        // Baby app moving to the background raises the interruption error and returning to the
        // foreground clears it; any other state is ignored.
        ParentStationError error = ParentStationError.HIS_BACKGROUND_INTERRUPTION;
        switch (event.getState()) {
            case FOREGROUND:
                errorManager.removeError(error);
                break;
            case BACKGROUND:
                errorManager.raiseError(error);
                break;
        }
    }

    /**
     * Message from baby application about the state of its audio recording.
     * Raising/cleaning error about audio interruption on parent station.
     */
    @Subscribe
    private void handleAudioStateMessage(Messages.BabyStationAudioStateMessage event) {
        // A temporary audio loss raises the error and AUDIO_ON_AGAIN clears it; other states leave
        // the error as it is.
        ParentStationError error = ParentStationError.HIS_AUDIO_INTERRUPTION;
        switch (event.getState()) {
            case AUDIO_LOST_TEMPORARLY:
                errorManager.raiseError(error);
                break;
            case AUDIO_ON_AGAIN:
                errorManager.removeError(error);
                break;
        }
    }

    /**
     * Remote baby station requested to stop monitoring.
     * An empty {@link com.eldalix.ttm.backend.comm.messages.RpcResponses.EmptyRpcResponse} is sent back.
     */
    @Subscribe
    public void babyStationRequestsStop(RpcRequests.StopMonitoringFromBabyRpcRequest request) {
        logger.fine("Request to stop from BS!");
        // The baby station gets its reply first, then listeners learn the stop reason, and only
        // after that the session is removed from the station.
        request.response(new RpcResponses.EmptyRpcResponse());

        listeners.notifyListeners(l -> l.onMonitoringStopped(ParentStationStopReason.BABY_STATION), true);
        this.station.removeSession(this);
    }

    @Override
    public long getMonitoringTime() {
        // Elapsed time since the back-dated start, so it already includes monitoring done before
        // this parent joined.
        return System.currentTimeMillis() - monitoringStart;
    }

    @Subscribe
    public void handleBatteryStatusMessage(Messages.BatteryStatusMessage event) {
        stateProxy.updateBatteryStatus(new BatteryStatus(event.getPb()));
    }


    /**
     * Message with new settings coming from Baby Station
     */
    @Subscribe
    public void handleRemoteSettingsMessage(Messages.DataRemoteSettingsMessage event) {
        // Applying settings here notifies settingsListener, which refreshes the avatar and log.
        remoteSettings.applySettings(event.getPb());
    }

    @Override
    public void onStop() {
        // Delegates to stopMonitoring, whose stopped flag makes a second stop path harmless.
        stopMonitoring();
    }

    @Override
    public void onStart() {
        // create audio output channel for playback
        SimpleAudioManagerCallback callback = e -> {
            // A non-null error means the playback channel could not be created, which is reported
            // as a local audio interruption.
            if (e != null) {
                errorManager.raiseError(ParentStationError.MY_AUDIO_INTERRUPTION);
            }
        };
        audioReceiver.audioManager.createOutputChannel(audioReceiver.audioDataOutput, callback);
        // enable pingableService
        pingableService.start();

        // The direct channel is attempted at start; later ping replies retry it if it drops.
        directChannel.initiateConnection();

    }

    /**
     * Stop pinging the phone and remove the audio output.
     */
    public final void stopMonitoring() {
        // Both onStop and disconnectFromBabyStation call this, and the flag keeps pinging from
        // being stopped and the output channel from being disposed twice.
        if(!stopped) {
            stopped = true;
            pingableService.stopPinging();
            audioReceiver.audioManager.disposeOutputChannel(audioReceiver.audioDataOutput, null);
        }
    }

    public final void updateSilenceDuration() {
        // Silence under 15 minutes (900000 ms) is shown as a duration; after 20 minutes of
        // silence, or with no noise known, null is shown instead.
        if (lastNoiseTime >= 0 ) {
            long silenceDuration = System.currentTimeMillis() - lastNoiseTime;
            if(silenceDuration < 15 * 60 * 1000) {
                stateProxy.updateLastNoise(silenceDuration);
            } else {
                stateProxy.updateLastNoise(null);
            }
        } else {
            stateProxy.updateLastNoise(null);
        }
    }

    public final void updateFreeTime() {
        // if we don't have an account - display null
        if(CloudAccount.getLoggedInAccount() == null || premiumMonitoring || !xmppDevice.isFreeTimeLimited()) {
            stateProxy.updateRemainingTrialTime(null);
        } else {
            long now = System.currentTimeMillis();
            long remainingTime = freeTimeDeadline - now;
            // Clamped so a passed deadline shows 0 rather than a negative value; a deadline 5 s
            // ago gives 0.
            remainingTime = Math.max(remainingTime, 0);
            stateProxy.updateRemainingTrialTime(remainingTime);
        }
    }

    /**
     * Incoming {@link Messages.AudioPacket} messages.
     */
    @Subscribe
    public void processAudioPacket(Messages.AudioPacket event) {
        audioReceiver.processAudioPacket(event);
    }

    @Override
    public void release() {
        logger.fine("Release " + this);

        // The timer is cancelled first so refreshTimes cannot touch the state proxy after it is
        // released below.
        if(timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        listeners.release();

        video.release();

        commandPlayer.release();

        // The listener is removed before the settings are released so no late change reaches a
        // half-released session.
        remoteSettings.removeListener(settingsListener);
        settingsListener = null;
        remoteSettings.release();

        pushToTalk.release();

        listeningMode.release();

        stateProxy.release();

        audioReceiver.release();

        pingableService.listeners.removeListener(pingListener);
        pingListener = null;
        pingableService.release();

        errorManager.release();

        activityLog.release();

        offlineMode.saveStationStateListeners.removeListener(saveStateListener);
        saveStateListener = null;
        offlineMode.release();

        // Removing the static cloud-account and app-wide connection registrations is what lets
        // this session be freed once released.
        CloudAccount.listeners.removeListener(cloudAccountListener);
        cloudAccountListener = null;

        XmppConnection connection = AppSession.getInstance().xmppClient.connection;
        connection.stateListeners.removeListener(connectionStateListener);
        connectionStateListener = null;

        // The superclass is released last, after every helper that uses its channel and device.
        super.release();
    }

    @ObjectiveCName("removeUpdateListenerWithListener:")
    public void removeUpdateListener(ParentStationStateProxy.UpdateListener listener) {
        stateProxy.removeUpdateListener(listener);
    }

    @ObjectiveCName("addUpdateListenerWithListener:")
    public void addUpdateListener(ParentStationStateProxy.UpdateListener listener) {
        stateProxy.addUpdateListener(listener);
    }

    /**
     * Request an end of monitoring.
     */
    @ObjectiveCName("disconnectFromBabyStationWithCallback:")
    public void disconnectFromBabyStation(@Nullable final DisconnectFromBabyStationCallback completion) {

        // Without an XMPP connection no stop request can be sent, so the session is removed
        // locally, the app session disconnected, connection-loss listeners notified and the
        // completion told a new connection is allowed.
        if (!AppSession.getInstance().xmppClient.connection.isConnected()) {
            station.removeSession(this);
            AppSession.getInstance().disconnect();
            AppSession.getInstance().connectionStateListeners.forEachListener(AppSession.ConnectionStateListener::connectionTemporallyLost);
            if (completion != null) {
                completion.onCompletion(true);
            }
            return;
        }

        // Local pinging and playback stop before the request goes out, so they end even if the
        // baby station never answers.
        stopMonitoring();

        RpcRequests.StopMonitoringRpcRequest request = new RpcRequests.StopMonitoringRpcRequest();

        request.setCallback(new IRpcRequestCallback() {

            private final ParentStationStopReason stopReason = null;

            // Every outcome of the request ends here, removing the session from the station and
            // reporting whether a new monitoring connection is allowed.
            public void finish(boolean monitoringAllowed) {
                if(stopReason != null) {
                    listeners.notifyListeners(l -> l.onMonitoringStopped(stopReason), false);
                }
                station.removeSession(ParentToBabySession.this);
                if(completion != null) {
                    completion.onCompletion(monitoringAllowed);
                }
            }

            @Override
            public void onResponse(AbstractRpcResponse response) {
                RpcResponses.StopMonitoringRpcResponse stopMonitoringRpcResponse = (RpcResponses.StopMonitoringRpcResponse) response;
                // The response decides only for a logged-in account with no active subscription on
                // a free-time-limited device; every other case allows a new connection.
                if (CloudAccount.getLoggedInAccount() != null && !CloudAccount.getLoggedInAccount().isSubscriptionActive() && xmppDevice.isFreeTimeLimited()) {
                    boolean allowed = stopMonitoringRpcResponse.allowsNewConnection();
                    finish(allowed);
                } else {
                    finish(true);
                }
            }

            @Override
            public void onFailure(RpcExeption rpcError) {
                // A failed request still removes the session and reports that a new connection is
                // allowed.
                finish(true);
            }
        });

        sendRpc(request);
    }

    /**
     * Called from the timer thread every 10 s; it recomputes monitoring time, remaining free time
     * and silence duration from wall-clock time rather than counting ticks.
     */
    public static void refreshTimes(ParentToBabySession session) {
        long now = System.currentTimeMillis();
        session.stateProxy.updateMonitoringTime(now - session.monitoringStart);
        session.updateFreeTime();
        session.updateSilenceDuration();
    }

    /**
     * Static helpers shaped for use as method references when notifying the session listeners.
     */
    public static void notifyConnectionRestored(ConnectedParentStationListener l) {
        l.onConnectionRestored();
    }
    public static void notifyConnectionLost(ConnectedParentStationListener l) {
        l.onConnectionLost();
    }

    //region Delegate methods

    @Override
    public void onDirectConnectionEnabled(boolean enabled) {
        // Session listeners, push-to-talk and video are told first. Pinging then switches to FAST
        // while the direct connection is up and SLOW otherwise, and only a SLOW expiry raises the
        // remote network error.
        listeners.notifyListeners(l -> l.onDirectConnectionEnabled(enabled), false);

        pushToTalk.onDirectConnectionEnabled(enabled);
        video.onDirectConnectionEnabled(enabled);
        pingableService.setPingMode(enabled ? PingableService.PingMode.FAST : PingableService.PingMode.SLOW);
    }

    //endregion
}
