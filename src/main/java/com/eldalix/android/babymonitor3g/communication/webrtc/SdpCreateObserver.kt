/*
 * Extends WebRTC's SdpObserver without adding members, as a type separate from SdpSetObserver.
 */
package com.eldalix.android.babymonitor3g.communication.webrtc

import org.webrtc.SdpObserver

interface SdpCreateObserver: SdpObserver {

}
