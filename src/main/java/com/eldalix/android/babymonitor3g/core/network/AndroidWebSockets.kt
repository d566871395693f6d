/*
 * Adapts an OkHttp WebSocket to the shared socket interfaces and relays socket events to the
 * outbound callback. open only stores the callback and builds the request. connect must come after
 * it and opens the socket. write and disconnect act on that socket and do nothing before connect.
 */
package com.eldalix.android.babymonitor3g.core.network

import com.eldalix.ttm.backend.core.network.websockets.WebSocketExeption
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsPlatformInbound
import com.eldalix.ttm.backend.core.network.websockets.WebSocketsPlatformOutbound
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString
import okio.ByteString.Companion.toByteString

class AndroidWebSockets() : WebSocketsPlatformInbound {

    val client = OkHttpClient.Builder().build()

    var webSocket: WebSocket? = null
    var request: Request? = null

    lateinit var outbound: WebSocketsPlatformOutbound

    override fun open(url: String, outbound: WebSocketsPlatformOutbound) {
        this.outbound = outbound

        request = Request.Builder().url(url).build()
    }

    override fun connect() {
        // Calling connect before open throws here, before the lateinit outbound could be read.
        val r = request ?: throw IllegalStateException("Not initialized yet, you must call initialize first.")
        webSocket = client.newWebSocket(r, object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                outbound.onOpen()
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                outbound.onTextMessage(text)
            }

            override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                outbound.onBinaryMessage(bytes.toByteArray())
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                // Only the throwable's message is passed on, and it may be null.
                outbound.onError(WebSocketExeption(t.message))
            }

            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                // A completed close is reported through onError with a null exception.
                outbound.onError(null)
            }
        })
    }

    override fun disconnect() {
        // 1000 is the WebSocket protocol's normal-closure status code.
        webSocket?.close(1000, "Called disconnect()")
    }

    override fun write(string: String) {
        webSocket?.send(string)
    }

    override fun write(data: ByteArray) {
        // Sends the whole array as one binary message.
        webSocket?.send(data.toByteString(0, data.size))
    }

}
