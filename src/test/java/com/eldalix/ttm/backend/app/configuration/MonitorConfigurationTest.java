package com.eldalix.ttm.backend.app.configuration;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class MonitorConfigurationTest {

    @After
    public void clearSetting() {
        System.clearProperty(MonitorConfiguration.HOST_PROPERTY);
    }

    @Test
    public void serverAddressesComeFromTheHostSetting() {
        System.setProperty(MonitorConfiguration.HOST_PROPERTY, "servers.test");
        MonitorConfiguration configuration = new DogMonitorDockerConfiguration();

        assertEquals("http://servers.test:1337/parse", configuration.parseServerUrl);
        assertEquals("ws://servers.test:1338/upload", configuration.uploadServerUrl);
        assertEquals("servers.test", configuration.xmppDomain);
        assertEquals(5222, configuration.xmppPort);
    }
}
