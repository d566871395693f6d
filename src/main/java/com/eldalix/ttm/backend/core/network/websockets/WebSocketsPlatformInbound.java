/*
 * Calls that shared code makes into a platform WebSocket implementation. open hands over the URL
 * and the outbound callback object; connect, disconnect and the two write overloads then act on
 * that connection, sending text or binary data. The annotations set the Objective-C selector
 * names.
 */
package com.eldalix.ttm.backend.core.network.websockets;

import com.google.j2objc.annotations.ObjectiveCName;

import javax.annotation.Nonnull;

/**
 * Base platform class WebSockets
 */
public interface WebSocketsPlatformInbound {
    void open(@Nonnull String url, @Nonnull WebSocketsPlatformOutbound platformOutbound);
    void connect();
    void disconnect();

    @ObjectiveCName("writeString:")
    void write(@Nonnull String string);

    @ObjectiveCName("writeData:")
    void write(@Nonnull byte[] data);
}
