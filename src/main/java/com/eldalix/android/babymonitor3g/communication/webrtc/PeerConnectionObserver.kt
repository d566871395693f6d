/*
 * Extends WebRTC's PeerConnection observer, adding only a shared log tag set to this interface's
 * simple name.
 */
package com.eldalix.android.babymonitor3g.communication.webrtc

import org.webrtc.PeerConnection

interface PeerConnectionObserver: PeerConnection.Observer {
    companion object {
        val TAG = PeerConnectionObserver::class.java.simpleName!!
    }
}
