package com.eldalix.ttm.backend.app.configuration;

/**
 * The product's configuration. Its servers are the ones the host setting names (see
 * MonitorConfiguration); XmppConnection requires TLS for it.
 */
public class BarkioProductionConfiguration extends MonitorConfiguration {
    public BarkioProductionConfiguration() {
        appName = "Baby Monitor 3G";
        monitorName = "BabyMonitor3G";
        urlScheme = "babymonitor3g";
        jidResource = urlScheme;
        serviceType = "_babymonitor3g._tcp";
        facebookCommunityURL = "https://www.facebook.com/";
        versionRange = "1.0";
        backendInfo = "production " + parseServerUrl;
        dogCommandsEnabled = true;
        remoteConfigEnabled = true;
    }
}
