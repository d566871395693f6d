/*
 * Subscribes itself to the shared communication event bus on construction. From then on, every
 * posted TestMessage reaches handleMessage, which only logs the message and its sender at finest
 * level.
 */
package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.google.common.eventbus.Subscribe;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.messages.Messages;
import com.eldalix.ttm.backend.core.logging.TMLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Example message handling block
 */
public class TestMessageHandling {
    public static final Logger logger = TMLog.getLogger(TestMessageHandling.class, Level.INFO);

    public TestMessageHandling() {
        MonitorComm.getEventBus().register(this);
    }

    /**
     * Guava dispatches by parameter type, so only TestMessage posts arrive here.
     */
    @Subscribe
    public void handleMessage(Messages.TestMessage message) {
        logger.finest("Handling message: " + message);
        logger.finest("From: " + message.getFrom());
    }
}
