/*
 * States of the direct channel; the channel itself sets BACKEND_CONNECTING on listen or initiate,
 * and DISCONNECTED on disconnect.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

public enum WebRtcConnectionState {
    DISCONNECTED,
    BACKEND_CONNECTING,
    CONNECTING,
    CONNECTED,
    DISCONNECTING
}
