/*
 * Extends WebRTC's DataChannel observer without adding any members.
 */
package com.eldalix.android.babymonitor3g.communication.webrtc

import org.webrtc.DataChannel

interface DataChannelObserver : DataChannel.Observer {

}
