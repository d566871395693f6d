/*
 * Runs the baby station's side of one connected parent device. Requests and messages from the
 * parent arrive as @Subscribe event-bus calls that switch per-session flags (listening, activity
 * log, video broadcasting and receiving) and pass camera and flashlight work to the station's
 * CameraAndDisplay. The constructor wires outgoing audio to the compressed audio buffers, starts
 * pinging, and registers voice-level listeners that send push notifications only while the session
 * is OFFLINE. release() shuts the session's own parts down before handing over to the base class.
 */
package com.eldalix.ttm.backend.app.tasks.stations.babystation;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.app.audio.AudioTypes;
import com.eldalix.ttm.backend.app.audio.SimpleAudioDataOutput;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogFile;
import com.eldalix.ttm.backend.app.tasks.cloudaccount.CloudAccount;
import com.eldalix.ttm.backend.app.tasks.commands.BabyStationCommandPlayer;
import com.eldalix.ttm.backend.app.tasks.stations.AbstractConnectedSession;
import com.eldalix.ttm.backend.app.tasks.stations.p2.PingableService;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.core.callbacks.BoolCallback;
import com.eldalix.ttm.backend.core.callbacks.SimpleCallback;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;

import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import pb.PbComm;
import pb.PbPushNotifications;

public class BabyToParentSession extends AbstractConnectedSession<BabyStation> {

    public static Logger logger = TMLog.getLogger(BabyToParentSession.class, Level.INFO);

    /**
     * Its listener, set in the constructor, sends each filled buffer to the parent as an
     * AudioPacket; the listener is cleared in release() before the buffers are released.
     */
    public final CompressedAudioBuffersForPacket compressedAudioBuffers;
    public NotificationsEventsGenerator notificationsEventsGenerator;
    /**
     * Toggled by the start and stop listening RPCs and cleared by offline mode;
     * station.updateVoiceCancelation() is called after every change so the station sees the new
     * value.
     */
    public boolean listening;
    /**
     * Set after the start activity log response has been sent; cleared by the stop activity log
     * RPC and by offline mode.
     */
    public boolean activityLogActive;
    /**
     * Takes the availability result of the last start video request; stopBroadcastingVideo()
     * clears it, and the camera is shut down only once no session of the station has it set.
     */
    public boolean broadcastingVideo;
    /**
     * handleStartVideoReceivingRpc answers ALREADY_RUNNING while any session of the station has
     * this set.
     */
    public boolean receivingVideo;
    /**
     * Plays push-to-talk audio from the parent; it is keyed by the parent's full JID.
     */
    public final SimpleAudioDataOutput audioOutput;

    public BabyStationCommandPlayer commandPlayer;

    public BabyToParentSession(BabyStation station, Jid remoteJid) {
        super(station, remoteJid);
        compressedAudioBuffers = new CompressedAudioBuffersForPacket();
        notificationsEventsGenerator = new NotificationsEventsGenerator();
        listening = false;
        activityLogActive = false;
        broadcastingVideo = false;
        receivingVideo = false;

        logger.fine("Connected PS: "+remoteJid);
        audioOutput = new SimpleAudioDataOutput(remoteJid.toFullJid());

        commandPlayer = new BabyStationCommandPlayer(this, eventBus);

        // enable pingable
        pingableService = new PingableService(remoteJid);
        pingableService.start();

        // The packet's boolean is true only when the buffer's audio type equals
        // AudioTypes.listeningDataType.
        compressedAudioBuffers.listener = (audioData, dataSize, audioType) -> sendMessage(new Messages.AudioPacket(
                audioData, dataSize, audioType == AudioTypes.listeningDataType));

        // Both callbacks send nothing unless the parent has switched this session to OFFLINE, so a
        // connected parent gets no push notifications. When the station has no avatar, sex and
        // name are passed as null.
        notificationsEventsGenerator.listeners.setListener(new NotificationsEventsGenerator.Lisnener() {
            @Override
            public void onHigh(String message) {

                if (connectionState == ConnectionState.OFFLINE) {
                    logger.fine("Sending awake notification!");

                    PbPushNotifications.PushNotification pushMessage = InMonitoringPushNotifications.awakeNotification(
                            station.monitoringId,
                            station.settings.getAvatar() != null ? station.settings.getAvatar().getSex() : null,
                            message,
                            station.settings.getAvatar() != null ? station.settings.getAvatar().getName() : null);


                    InMonitoringPushNotifications.sendPushNotification(remoteJid, pushMessage);
                }
            }

            @Override
            public void onLow() {
                if (connectionState == ConnectionState.OFFLINE) {
                    logger.fine("Sending sleeping notification!");

                    PbPushNotifications.PushNotification pushMessage = InMonitoringPushNotifications.sleepingNotification(
                            station.monitoringId,
                            station.settings.getAvatar() != null ? station.settings.getAvatar().getSex() : null,
                            station.settings.getAvatar() != null ? station.settings.getAvatar().getName() : null);


                    InMonitoringPushNotifications.sendPushNotification(remoteJid, pushMessage);
                }
            }
        });
    }

    @Override
    public void onStart() {
        // The session starts by waiting for the parent to open the direct channel.
        directChannel.listenForConnection();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void release() {
        // The voice notifications and the pinging stop first, so neither can reach the parent
        // while the rest of the session is torn down.
        notificationsEventsGenerator.release();
        pingableService.release();

        // Clearing the listener first means no audio packet is sent while the buffers release.
        compressedAudioBuffers.listener = null;
        compressedAudioBuffers.release();

        commandPlayer.release();

        super.release();
    }

    @Override
    public void onDirectConnectionEnabled(boolean isEnabled) {
        // Pings are FAST while the direct connection is up and SLOW otherwise.
        pingableService.setPingMode(isEnabled ? PingableService.PingMode.FAST : PingableService.PingMode.SLOW);

        compressedAudioBuffers.onDirectConnectionEnabled(isEnabled);
        // When the direct connection drops, any video the parent was sending to this station is
        // stopped.
        if (!isEnabled) {
            stopVideoReceiving();
        }
    }

    /**
     * Remote audio
     */
    @Subscribe
    public void pttAudioPacket(final Messages.AudioPacket message) {
        logger.fine("PTT Audio packet recieved");
        // The raw PTT data is appended to the output as it arrives, with no check of the audio
        // type.
        audioOutput.append(message.getData());
    }

    /**
     * Parent wants to stop listening
     */
    @Subscribe
    public void handleStopListening(final RpcRequests.StopListeningRpcRequest requestMessage) {
        listening = false;
        station.updateVoiceCancelation();
        requestMessage.response(new RpcResponses.EmptyRpcResponse());
    }

    /**
     * Parent wants to start listening
     */
    @Subscribe
    public void handleStartListening(final RpcRequests.StartListeningRpcRequest requestMessage) {
        listening = true;
        station.updateVoiceCancelation();
        requestMessage.response(new RpcResponses.EmptyRpcResponse());
    }

    /**
     * Parent wants to start offline mode
     */
    @Subscribe
    public void handleStartOfflineMode(final RpcRequests.StartOfflineModeRpcRequest requestMessage) {
        // Offline mode turns off all live features and closes the direct channel; the response is
        // sent last, after the disconnect.
        logger.fine("Offline mode enabled for " + remoteJid);

        // The state is set before anything else because the notification listener tests for
        // OFFLINE.
        connectionState = ConnectionState.OFFLINE;
        // The generator starts from the audio monitor's present voice state.
        notificationsEventsGenerator.configureWithVoiceState(station.audioMonitor.voiceState);

        if (listening) {
            listening = false;
            station.updateVoiceCancelation();
        }

        if (activityLogActive) {
            activityLogActive = false;
        }

        if (broadcastingVideo) {
            stopBroadcastingVideo();
        }

        // disconnect(false) is called even when the channel was not connected.
        directChannel.disconnect(false);

        requestMessage.response(new RpcResponses.EmptyRpcResponse());
    }

    @Subscribe
    public void handleRemoteSettingsMessage(final Messages.DataRemoteSettingsMessage requestMessage) {
        // The settings are applied and the resulting settings are sent back to this session.
        station.settings.applySettings(requestMessage.getPb(), xmppDevice);

        station.sendDataRemoteSettings(this);
    }

    @Subscribe
    public void handleStopRpc(RpcRequests.StopMonitoringRpcRequest request) {
        // Video broadcasting is stopped before the session is disconnected. The response goes out
        // only after the disconnect completes and the station reports hasFreeTime; it carries that
        // boolean.
        if (broadcastingVideo) {
            stopBroadcastingVideo();
        }

        station.disconnectSession(this, false, new SimpleCallback() {
            @Override
            public void onDone() {
                station.hasFreeTime(new BoolCallback() {
                    @Override
                    public void onResult(boolean result) {
                        request.response(new RpcResponses.StopMonitoringRpcResponse(result));
                    }
                });
            }
        });

    }

    @Subscribe
    public void handleStartVideoRpc(final RpcRequests.StartVideoBroadcastingRpcRequest request) {

        // The callback sets broadcastingVideo from videoAvailable. On success the direct channel's
        // buffers are sent before the SUCCESS response; otherwise NOT_AVAILABLE is returned. Both
        // responses carry the current flashlight state.
        BabyStationStartVideoCallback callback = new BabyStationStartVideoCallback() {
            @Override
            public void onCompleted(boolean videoAvailable, Messages.VideoFlashlightState videoFlashlightState) {
                broadcastingVideo = videoAvailable;
                if (videoAvailable) {

                    directChannel.sendBuffers();

                    request.response(new RpcResponses.StartVideoBroadcastingRpcResponse(
                            PbComm.StartVideoBroadcastingRPCResponse.Result.SUCCESS,
                            videoFlashlightState
                    ));
                } else {
                    request.response(new RpcResponses.StartVideoBroadcastingRpcResponse(
                            PbComm.StartVideoBroadcastingRPCResponse.Result.NOT_AVAILABLE,
                            videoFlashlightState
                    ));
                }
            }
        };

        CameraAndDisplay cameraAndDisplay = station.cameraAndDisplay;
        // RUNNING stops the sleep timer, then lets the GUI start video, or answers "available" at
        // once when the station is busy. SLEEPING wakes the camera first; requestVideo answers
        // "not available" if waking failed. NOT_AVAILABLE answers "not available" directly.
        switch (cameraAndDisplay.cameraState) {
            case RUNNING:
                cameraAndDisplay.sleepTimer.stop();
                if (!cameraAndDisplay.stateProvider.isBusy()) {
                    cameraAndDisplay.guiListeners.notifyNow(listener -> cameraAndDisplay.startVideoWithCallback(cameraAndDisplay, callback, listener), false);
                } else {
                    // When the station is busy, video is reported available without asking the GUI
                    // to start it.
                    callback.onCompleted(true, cameraAndDisplay.getVideoFlashlightState());
                }
                break;
            case SLEEPING:
                // the camera has to be woken up before the video can start
                cameraAndDisplay.wakeCamera(awake -> cameraAndDisplay.requestVideo(cameraAndDisplay, callback, awake));
                break;
            case NOT_AVAILABLE:
                callback.onCompleted(false, cameraAndDisplay.getVideoFlashlightState());
                break;
        }
    }

    @Subscribe
    public void handleStartVideoReceivingRpc(final RpcRequests.StartVideoReceivingRpcRequest request) {


        // The flag is set on the calling thread before the hop to the main thread, so a second
        // request arriving in between gets ALREADY_RUNNING.
        if (station.anySession(session -> session.receivingVideo)) {
            // a session is already receiving video
            request.response(new RpcResponses.StartVideoReceivingRpcResponse(PbComm.StartVideoReceivingRPCResponse.Result.ALREADY_RUNNING, null));
        } else {

            receivingVideo = true;
            PlatformThreading.runOnMainThread(() -> {
                // Without a station listener the flag is reset; with one, the intensity it returns
                // is sent back in the SUCCESS response.
                if (station.listeners.get() != null) {
                    float intensity = station.listeners.get().onVideoStartedWithAspectRatio(this);

                    // This marks the camera as not receiving video, stops the idle timer and tells
                    // the GUI onVideoStopped.
                    station.cameraAndDisplay.releaseIdleState();

                    request.response(new RpcResponses.StartVideoReceivingRpcResponse
                            (PbComm.StartVideoReceivingRPCResponse.Result.SUCCESS, intensity));
                } else {
                    receivingVideo = false;
                }
            });
        }
    }

    /**
     * This does nothing unless this station is receiving the parent's video. It clears the flag
     * and asks the parent to stop sending, but does not notify the station listeners as
     * stopVideoReceiving() does.
     */
    public void sendStopVideoBroadcastingMessage() {
        if (!receivingVideo) {
            return;
        }
        receivingVideo = false;
        sendMessage(new Messages.StopVideoBroadcastingMessage());
    }

    /**
     * Remote parent stops receiving video
     */
    @Subscribe
    public void handleStopVideoRpc(final RpcRequests.StopVideoBroadcastingRpcRequest requestMessage) {
        // The outgoing video sender is stopped before the broadcasting state is cleared.
        directChannel.stopVideoSender();

        stopBroadcastingVideo();
        requestMessage.response(new RpcResponses.EmptyRpcResponse());
    }

    @Subscribe
    public void handleStopVideoReceivingRpc(final RpcRequests.StopVideoReceivingRpcRequest requestMessage) {
        stopVideoReceiving();
        requestMessage.response(new RpcResponses.EmptyRpcResponse());
    }

    /**
     * This can be called repeatedly and acts only while receivingVideo is set. Listeners are told
     * onVideoStopped on the main thread, while the camera's suspendIdleTimer() runs on the calling
     * thread.
     */
    public final void stopVideoReceiving() {
        if (receivingVideo) {
            PlatformThreading.runOnMainThread(() -> {
                station.listeners.notifyNow(listener -> listener.onVideoStopped(BabyToParentSession.this), false);
            });
            station.cameraAndDisplay.suspendIdleTimer();
            receivingVideo = false;
        }
    }

    @Subscribe
    public void getSignedUrlForActivityLogFile(final RpcRequests.GetSignedUrlRpcRequest request) {
        // A name that fails to parse leaves the file null, which leads to a null URL response.
        ActivityLogFile activityLogFile = null;
        try {
            activityLogFile = new ActivityLogFile(request.getFileName());
        } catch (ActivityLogFile.ActivityLogFileParseExeption e) {
            logger.severe("Unvalid file null, should not happen!");
        }

        // A URL is signed only when the file's second part equals this station's monitoringId and
        // its first part equals the logged-in account's username. Any other name is answered with
        // a null URL.
        if (activityLogFile != null
                && station.monitoringId.equals(activityLogFile.secondPart)
                && CloudAccount.getLoggedInAccount().getUsername().equals(activityLogFile.firstPart)) {


            ActivityLogCloudCode.getSignedUrl(activityLogFile, new ActivityLogCloudCode.GetSignedUrlCallback() {
                @Override
                public void onSuccess(URL signedUrl) {
                    request.response(new RpcResponses.GetSignedUrlRpcResponse(signedUrl));
                }

                @Override
                public void onError(Exception exception) {
                    // A cloud error is answered with the same null URL as a rejected file name.
                    request.response(new RpcResponses.GetSignedUrlRpcResponse((URL) null));
                }
            });
        } else {
            request.response(new RpcResponses.GetSignedUrlRpcResponse((URL) null));
        }
    }

    /**
     * Parent wants to start receiving activity log
     */
    @Subscribe
    public void handleStartActivityLog(final RpcRequests.StartActivityLogRpcRequest requestMessage) {
        logger.fine("Start activity log!");
        // The response comes from the station's active monitoring session, and the flag is set
        // only after it is sent.
        requestMessage.response(station.getActiveMonitoringSession().toRpcResponse());
        activityLogActive = true;
    }

    /**
     * Parent wants to get refresh of receiving activity log
     */
    @Subscribe
    public void refreshActivityLog(final RpcRequests.RefreshActivityLogRpcRequest requestMessage) {
        logger.fine("Refresh activity log!");
        // A refresh returns the same snapshot as a start but leaves activityLogActive unchanged.
        requestMessage.response(station.getActiveMonitoringSession().toRpcResponse());
    }

    /**
     * Parent wants to stop receiving activity log
     */
    @Subscribe
    public void handleStopActivityLog(final RpcRequests.StopActivityLogRpcRequest requestMessage) {
        logger.fine("Stop activity log!");
        requestMessage.response(new RpcResponses.EmptyRpcResponse());
        activityLogActive = false;
    }

    /**
     * Remote parent wants to change camera
     */
    @Subscribe
    public void handleChangeCamera(final RpcRequests.ChangeCameraRpcRequest requestMessage) {

        // Chain: each GUI listener changes the camera, its completion goes to
        // station.onCameraChanged with this session, and the station invokes callback to answer
        // the parent with the new flashlight state.
        BabyStationChangeCameraCallback callback = videoFlashlightState -> requestMessage.response(new RpcResponses.ChangeCameraRpcResponse(videoFlashlightState));
        CameraAndDisplay cameraAndDisplay = station.cameraAndDisplay;
        BabyStationChangeCameraCallback stationCallback = videoFlashlightState -> station.onCameraChanged(this, callback, videoFlashlightState);
        cameraAndDisplay.guiListeners.notifyNow(listener -> cameraAndDisplay.changeCameraWithCallback(cameraAndDisplay, stationCallback, listener), false);
    }

    /**
     * Remote parent wants to set flashlight state
     */
    @Subscribe
    public void handleSetVideoFlashlightMessage(final Messages.SetVideoFlashlightMessage requestMessage) {
        CameraAndDisplay cameraAndDisplay = station.cameraAndDisplay;
        // An intensity of -1 keeps the stored value. For example 0.5 replaces it, while -1 leaves
        // the default 0.1 in place. The idle state is released only when the camera is not marked
        // as receiving video.
        if (requestMessage.getEnabled()) {
            float intensity = requestMessage.getIntensity();
            // -1 keeps the current intensity
            if (intensity != -1.0F) {
                cameraAndDisplay.flashlightIntensity = intensity;
            }
            cameraAndDisplay.flashlightOn = true;
            if (!cameraAndDisplay.receivingVideo) {
                cameraAndDisplay.releaseIdleState();
            }
            cameraAndDisplay.guiListeners.notifyNow(cameraAndDisplay::applyFlashlightState, false);
        } else {
            cameraAndDisplay.turnOffFlashlight();
        }
        station.sendDisplayState(requestMessage.shouldSendResponse() ? null : this);
    }

    /**
     * This session's flag is cleared first, so the anySession check counts only the other
     * sessions. The camera is shut down only when none of them broadcast: the sleep timer
     * restarts, the flashlight turns off, videoActive is cleared and the GUI is told stopVideo.
     */
    public final void stopBroadcastingVideo() {
        broadcastingVideo = false;

        // Stopping the broadcast also stops any video this session was receiving.
        stopVideoReceiving();
        if (!station.anySession(session -> session.broadcastingVideo)) {
            CameraAndDisplay cameraAndDisplay = station.cameraAndDisplay;
            cameraAndDisplay.updateSleepTimer();
            cameraAndDisplay.turnOffFlashlight();
            cameraAndDisplay.videoActive = false;
            cameraAndDisplay.guiListeners.notifyNow(CameraAndDisplay.GuiListener::stopVideo, false);
        }
    }
}
