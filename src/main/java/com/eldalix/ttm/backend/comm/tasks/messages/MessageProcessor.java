/*
 * Runs received messages on the thread each message asks for, and sends outgoing messages through
 * MonitorComm. A received message is posted to the event bus taken from MonitorComm at
 * construction, either on the platform main thread or on the message's own executor, so its
 * subscribers run there instead of on the delivering thread.
 */
package com.eldalix.ttm.backend.comm.tasks.messages;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.comm.MonitorComm;
import com.eldalix.ttm.backend.comm.core.utils.Jid;
import com.eldalix.ttm.backend.comm.messages.AbstractMessage;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.system.PlatformThreading;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageProcessor {

    public static final Logger log = TMLog.getLogger(MessageProcessor.class, Level.INFO);
    public EventBus eventBus;

    public MessageProcessor() {
        this.eventBus = MonitorComm.getEventBus();
    }


    @Subscribe
    public void messageRecieved(AbstractMessage m) {
        log.finest("Message received: " + m.asEnvelope());

        // The message itself picks its thread; when it does not ask for the main thread,
        // getThreadExecutor must return a usable executor, since it is called without a check.
        if (m.getRunOnMainThread()) {
            PlatformThreading.runOnMainThread(() -> {
                this.eventBus.post(m);
            });
        } else {
            m.getThreadExecutor().execute( () -> {
                this.eventBus.post(m);
            });
        }
    }

    @ObjectiveCName("sendMessage:message:")
    public void sendMessage(Jid target, AbstractMessage message) {
        log.finest("Sending: " + message.asEnvelope());
        MonitorComm.sendProtobuffMessage(target, message);
    }

}
