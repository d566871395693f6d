/*
 * Wraps a platform WebSocket implementation for one URL. The constructor creates the platform
 * class registered in PlatformClasses and at once opens the connection. It passes in an outbound
 * adapter that tracks connection state and forwards open, error, text and binary events to the
 * listener held in a CurrentThreadListener. Writing, connecting and disconnecting go through the
 * object that getPlatformInbound returns.
 */
package com.eldalix.ttm.backend.core.network.websockets;

import com.eldalix.ttm.backend.app.configuration.PlatformClasses;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.CurrentThreadListener;

import java.util.logging.Level;
import java.util.logging.Logger;

public class WebSocketsClient implements ManualRelease {

    public static final Logger logger = TMLog.getLogger(WebSocketsClient.class, Level.INFO);

    public final String url;
    public final WebSocketsPlatformInbound platformInbound;

    /**
     * Set to true by the open callback and to false by the error callback; text and binary
     * messages leave it unchanged.
     */
    public Boolean connected = false;

    public CurrentThreadListener<Listener> listeners;

    public interface Listener {
        void onOpen();
        void onError(WebSocketExeption e);
        void onTextMessage(String text);
        void onBinaryMessage(byte [] data);
    }

    public WebSocketsClient(String url) {
        // Created before open is called, because the outbound callbacks read this holder and they
        // may run as soon as the platform has the adapter.
        listeners = new CurrentThreadListener<>();

        this.url = url;
        PlatformClasses classes = PlatformClasses.getInstance();
        WebSocketsPlatformInbound inbound;
        try {
            // Any failure here, such as the class lacking an accessible no-argument constructor,
            // is turned into an unchecked RuntimeException and the client is not built.
            inbound = classes.webSocketsPlatformInboundClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException();
        }
        this.platformInbound = inbound;

        // The connection is opened inside the constructor, so events can reach the listener holder
        // before setListener is ever called.
        platformInbound.open(url, new WebSocketsPlatformOutbound() {
            @Override
            public void onOpen() {
                connected = true;
                listeners.forEach(Listener::onOpen, false);
            }

            @Override
            public void onError(WebSocketExeption e) {
                connected = false;
                listeners.forEach(listeners -> listeners.onError(e), false);
            }

            @Override
            public void onBinaryMessage(byte[] data) {
                listeners.forEach(listeners -> listeners.onBinaryMessage(data), false);
            }

            @Override
            public void onTextMessage(String text) {
                listeners.forEach(listeners -> listeners.onTextMessage(text), false);
            }
        });

    }

    public void setListener(Listener listener) {
        listeners.setListener(listener);
    }

    public WebSocketsPlatformInbound getPlatformInbound() {
        return platformInbound;
    }
}
