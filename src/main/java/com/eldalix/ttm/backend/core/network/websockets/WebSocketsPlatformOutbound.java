/*
 * Callbacks a platform WebSocket implementation makes back into shared code: open, error, and
 * received text or binary messages. WebSocketsClient forwards each of them to its listener.
 */
package com.eldalix.ttm.backend.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Base platform class WebSockets
 */
public interface WebSocketsPlatformOutbound {
    void onOpen();
    void onError(WebSocketExeption error);

    @ObjectiveCName("messageReceivedWithString:")
    void onTextMessage(@Nonnull String text);

    @ObjectiveCName("messageReceivedWithData:")
    void onBinaryMessage(@Nonnull byte [] data);
}
