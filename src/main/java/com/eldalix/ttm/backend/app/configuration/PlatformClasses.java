package com.eldalix.ttm.backend.app.configuration;

import com.eldalix.ttm.backend.app.audio.AudioInputEncodingBuffer;
import com.eldalix.ttm.backend.app.audio.AudioManagerPlatformInbound;
import com.eldalix.ttm.backend.app.audio.AudioOutputDecoder;
import com.eldalix.ttm.backend.app.audio.speexdsp.SpeexPreprocessorPlatfomImplementation;
import com.eldalix.ttm.backend.app.helpers.RemoteConfigProvider;
import com.eldalix.ttm.backend.app.platform.AbstractBuildInformation;
import com.eldalix.ttm.backend.app.platform.AbstractHardwareDevice;
import com.eldalix.ttm.backend.app.tasks.applifestyle.AppFocus;
import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppConnectionPlatformInbound;
import com.eldalix.ttm.backend.app.tasks.pairing.PairingRequestReceiverListener;
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryPlatformInbound;
import com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel.WebRtcPlatformInbound;
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.AudioNotificationTune;
import com.eldalix.ttm.backend.app.tasks.xmpp.RosterPlatformInbound;
import com.eldalix.ttm.backend.comm.communicationhub.CommunicationPluginInbound;
import com.eldalix.ttm.backend.core.analytics.AnalyticsEventLogger;
import com.eldalix.ttm.backend.core.files.IFileSystem;
import com.eldalix.ttm.backend.core.keychain.IKeychain;
import com.eldalix.ttm.backend.core.logging.CrashlyticsLogger;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskPlatformInbound;
import com.eldalix.ttm.backend.core.network.http.IHttpClient;
import com.eldalix.ttm.backend.core.network.status.AbstractNetworkStatusMonitor;
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsPlatformInbound;
import com.eldalix.ttm.backend.core.system.SystemBackgroundTaskRequest;

/**
 * The platform's implementations of the backend's interfaces: classes the backend instantiates
 * (each needs a public no-argument constructor) and shared instances. The platform sets every
 * field before the backend starts.
 */
public class PlatformClasses {
    public static final PlatformClasses instance = new PlatformClasses();

    public static PlatformClasses getInstance() {
        return instance;
    }

    public Class<? extends IFileSystem> fileSystemClass;
    public Class<? extends AbstractHardwareDevice> hardwareDeviceClass;
    public Class<? extends IKeychain> keychainClass;
    public Class<? extends IHttpClient> httpClientClass;
    /**
     * The platform's DiscoveryManager subclass; createDiscoveryManager gives one typed as its caller
     * expects.
     */
    public Class<?> discoveryManagerClass;
    public Class<? extends RemoteConfigProvider> remoteConfigProviderClass;
    public Class<? extends AbstractBuildInformation> buildInformationClass;
    public Class<? extends AudioOutputDecoder.Decoder> outputDecoderClass;
    public Class<? extends AudioInputEncodingBuffer.Encoder> inputEncoderClass;
    public Class<? extends WebRtcPlatformInbound> webRtcPlatformClass;
    public Class<? extends SpeexPreprocessorPlatfomImplementation> speexPreprocessorClass;
    public Class<? extends AudioNotificationTune.FileNameProvider> fileNameProviderClass;
    public Class<? extends AnalyticsEventLogger.PlatformInbound> analyticsLoggerPlatformClass;
    public Class<? extends AppFocus.AppFocusPlatformInbound> appFocusPlatformClass;
    public Class<? extends DownloadTaskPlatformInbound> downloadTaskClass;
    public Class<? extends WebSocketsPlatformInbound> webSocketsPlatformInboundClass;
    public Class<? extends SystemBackgroundTaskRequest.SystemBackgroundTaskRequestPlatformInbound> systemBackgroundTaskRequestPlatformInboundClass;

    public AbstractNetworkStatusMonitor networkStatusMonitor;
    public AudioManagerPlatformInbound audioManagerPlatformInbound;
    public PairingRequestReceiverListener pairingRequestListener;
    public CrashlyticsLogger.CrashlyticsLoggerInbound crashlyticsLoggerInbound;
    public BatteryPlatformInbound batteryPlatformInbound;
    public RosterPlatformInbound rosterPlatformInbound;
    public XmppConnectionPlatformInbound xmppConnectionPlatformInbound;
    public CommunicationPluginInbound communicationPluginInbound;

    @SuppressWarnings("unchecked")
    public <T> T createDiscoveryManager() {
        return (T) create(discoveryManagerClass);
    }

    public AudioInputEncodingBuffer.Encoder createInputEncoder() {
        return create(inputEncoderClass);
    }

    public AudioOutputDecoder.Decoder createOutputDecoder() {
        return create(outputDecoderClass);
    }

    public IKeychain getKeychain() {
        return create(keychainClass);
    }

    public IHttpClient getNewHttpClientObject() {
        return create(httpClientClass);
    }

    public DownloadTaskPlatformInbound getDownloadTaskInstance() {
        return create(downloadTaskClass);
    }

    /**
     * A new instance on each call; a failing constructor is rethrown unchecked.
     */
    private static <T> T create(Class<? extends T> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
