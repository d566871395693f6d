package com.eldalix.ttm.backend.app.tasks.stations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.eldalix.android.babymonitor3g.MyApp;
import video.egl.EglBaseProvider;
import host.PhoneRuntime;
import com.eldalix.android.babymonitor3g.communication.webrtc.WebRtcConnection;
import com.eldalix.android.babymonitor3g.core.AndroidAudioManager;
import com.eldalix.android.babymonitor3g.core.AndroidBattery;
import com.eldalix.android.babymonitor3g.core.AndroidBuildInformation;
import com.eldalix.android.babymonitor3g.core.AndroidDefaultDecoder;
import com.eldalix.android.babymonitor3g.core.AndroidDefaultEncoder;
import com.eldalix.android.babymonitor3g.core.AndroidHardwareDevice;
import com.eldalix.android.babymonitor3g.core.AndroidKeyChain;
import com.eldalix.android.babymonitor3g.core.AndroidSpeexPreprocessor;
import com.eldalix.android.babymonitor3g.core.FirebaseAnalyticsLogger;
import com.eldalix.android.babymonitor3g.core.backgroundmode.AndroidSystemBackgroundTask;
import com.eldalix.android.babymonitor3g.core.files.AndroidFileSystem;
import com.eldalix.android.babymonitor3g.core.files.AudioFileNameProvider;
import com.eldalix.ttm.backend.app.TTMonitorApp;
import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.app.configuration.MonitorConfiguration;
import com.eldalix.ttm.backend.core.network.parseapi.ParseConfiguration;
import com.eldalix.ttm.backend.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.core.network.parseapi.ParseSingleton;
import com.eldalix.ttm.backend.app.helpers.ProtobufHelper;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.BabyStationToConnect;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStation;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentStationCallback;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ParentToBabySession;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StartMonitoringCallback;
import com.eldalix.ttm.backend.comm.LoopbackTransport;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pb.PbComm;

/**
 * The parent station's start-monitoring RPC goes over the comm hub (looped back in-process) to
 * a baby station, whose handler answers it; the answer makes the parent's ParentToBabySession.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ParentBabyRpcTest {

    @Test
    public void startMonitoringIsAnsweredByTheBabyStation() throws Exception {
        LoopbackTransport.install();
        // a signed-in account with an hour of free time, as the baby station's start gate asks
        TTMonitorApp.getInstance().userDefaults.putValue("currentUser", "{\"sessionId\":\"s\",\"userObject\":{\"freeTime\":3600000}}", false);
        ParseSingleton.getInstance().currentUser = new ParseCurrentUser();
        MonitorConfiguration server = TTMonitorApp.getInstance().monitorConfiguration; // the stop charges free time there
        ParseSingleton.getInstance().configuration = new ParseConfiguration(server.parseApplicationId, server.parseClientKey, server.parseServerUrl, "");
        // the rest of the platform as MyApp sets it
        PlatformClasses platform = PlatformClasses.getInstance();
        platform.fileSystemClass = AndroidFileSystem.class;
        platform.hardwareDeviceClass = AndroidHardwareDevice.class;
        platform.keychainClass = AndroidKeyChain.class;
        PhoneRuntime.provision(MyApp.appContext);
        TTMonitorApp.getInstance().getHardwareDevice(); // made when the device signs up
        platform.audioManagerPlatformInbound = new AndroidAudioManager();
        platform.batteryPlatformInbound = new AndroidBattery();
        platform.buildInformationClass = AndroidBuildInformation.class;
        platform.outputDecoderClass = AndroidDefaultDecoder.class;
        platform.inputEncoderClass = AndroidDefaultEncoder.class;
        platform.webRtcPlatformClass = WebRtcConnection.class;
        MyApp.eglBase = EglBaseProvider.get();
        platform.speexPreprocessorClass = AndroidSpeexPreprocessor.class;
        platform.fileNameProviderClass = AudioFileNameProvider.class;
        platform.analyticsLoggerPlatformClass = FirebaseAnalyticsLogger.class;
        platform.systemBackgroundTaskRequestPlatformInboundClass = AndroidSystemBackgroundTask.class;
        BabyStation baby = new BabyStation();
        baby.startMonitoring(); // as the main screen starts it
        ParentStation parent = new ParentStation();
        Object[] result = new Object[1];
        StartMonitoringCallback callback = new StartMonitoringCallback() {
            @Override
            public void onMonitoringStarted(ParentToBabySession session) {
                result[0] = session;
            }

            @Override
            public void onMonitoringStartFailed(BabyStationToConnect station, StartMonitoringError reason, PbComm.RemoteError error) {
                result[0] = reason;
            }
        };
        BabyStationToConnect connect = new BabyStationToConnect(AppSession.getInstance().getRoster().findDevice(LoopbackTransport.b), null, true);
        RpcRequests.StartMonitoringRpcRequest request = new RpcRequests.StartMonitoringRpcRequest(
                PbComm.StartMonitoringRPCRequest.newBuilder().addAllSupportedFeatures(ProtobufHelper.getSupportedFeatures()));
        request.setCallback(new ParentStationCallback(parent, System.currentTimeMillis(), callback, connect));
        MonitorComm.getRpcProcessor().call(connect.device.jid, request, 0.0, request.getCallback());

        assertTrue(LoopbackTransport.await(() -> result[0] != null));
        ParentToBabySession session = (ParentToBabySession) result[0];
        assertEquals(LoopbackTransport.b, session.remoteJid);
        assertEquals(session, parent.getFirstSession());
        assertEquals(LoopbackTransport.a, baby.getSessions().get(0).remoteJid);
        assertEquals(baby.monitoringId, session.monitoringId);

        // and the stop request, answered by the baby's session for this parent
        Object[] stopped = new Object[1];
        RpcRequests.StopMonitoringRpcRequest stop = new RpcRequests.StopMonitoringRpcRequest();
        stop.setCallback(new IRpcRequestCallback<RpcResponses.StopMonitoringRpcResponse>() {
            @Override
            public void onResponse(RpcResponses.StopMonitoringRpcResponse response) {
                stopped[0] = response;
            }

            @Override
            public void onFailure(RpcExeption exception) {
                stopped[0] = exception;
            }
        });
        session.sendRpc(stop);
        assertTrue(LoopbackTransport.await(() -> stopped[0] != null));
        assertTrue(String.valueOf(stopped[0]), stopped[0] instanceof RpcResponses.StopMonitoringRpcResponse);
        assertTrue(baby.getSessions().isEmpty());
    }
}
