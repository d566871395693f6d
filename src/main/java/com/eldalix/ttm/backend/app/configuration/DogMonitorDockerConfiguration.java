package com.eldalix.ttm.backend.app.configuration;

/**
 * The local servers (stubs/servers): plain XMPP without TLS, and the XMPP server is always the
 * configured host.
 */
public class DogMonitorDockerConfiguration extends BarkioProductionConfiguration {
    public DogMonitorDockerConfiguration() {
        developerMenuEnabled = true;
        backendInfo = "local " + parseServerUrl;
    }
}
