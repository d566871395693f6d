package com.eldalix.ttm.backend.app.configuration;

/**
 * What the app needs to know about its product and its servers. The servers' machine comes from
 * one setting: the system property monitor.server.host, else the environment variable
 * MONITOR_SERVER_HOST, else "localhost".
 */
public abstract class MonitorConfiguration {
    public static final String HOST_PROPERTY = "monitor.server.host";
    public static final String HOST_ENV = "MONITOR_SERVER_HOST";

    public String appName;
    /**
     * Prefix of the names of shared files.
     */
    public String monitorName;
    /**
     * Resource part of this device's JID.
     */
    public String urlScheme;
    /**
     * DNS-SD service type that nearby auto-pairing advertises and browses.
     */
    public String serviceType;
    public String supportUrl;
    public String facebookCommunityURL;
    public String versionRange;
    public String backendInfo;

    public String parseApplicationId;
    public String parseClientKey;
    public String parseServerUrl;
    public String uploadServerUrl;
    /**
     * The XMPP server to connect to when the cloud code gives none (or the developer menu is on).
     */
    public String xmppDomain;
    public int xmppPort;
    /**
     * The XMPP domain of the accounts (the part after '@').
     */
    public String xmppHost;
    public String jidDomain;
    public String jidResource;

    public boolean developerMenuEnabled;
    public boolean lullabiesEnabled;
    public boolean dogCommandsEnabled;
    public boolean remoteConfigEnabled;

    /**
     * Fills the server addresses from the host setting; the ports, ids and domain are the local
     * servers' (stubs/servers).
     */
    public MonitorConfiguration() {
        String host = serverHost();
        parseApplicationId = "monitor-app";
        parseClientKey = "monitor-client";
        parseServerUrl = "http://" + host + ":1337/parse";
        uploadServerUrl = "ws://" + host + ":1338/upload";
        supportUrl = "http://" + host + ":1337/support";
        xmppDomain = host;
        xmppPort = 5222;
        xmppHost = "monitor.local";
        jidDomain = xmppHost;
    }

    public static String serverHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.isEmpty()) {
            host = System.getenv(HOST_ENV);
        }
        return host == null || host.isEmpty() ? "localhost" : host;
    }
}
