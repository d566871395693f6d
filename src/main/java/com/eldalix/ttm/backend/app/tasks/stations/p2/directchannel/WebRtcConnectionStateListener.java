/*
 * Told the new state each time the channel's connection state actually changes.
 */
package com.eldalix.ttm.backend.app.tasks.stations.p2.directchannel;

public interface WebRtcConnectionStateListener {
    void onStateChanged(WebRtcConnectionState state);
}
