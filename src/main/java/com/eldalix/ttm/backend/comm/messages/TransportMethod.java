/*
 * Two constants naming the WebRTC and XMPP transport methods.
 */
package com.eldalix.ttm.backend.comm.messages;

public enum TransportMethod {
	WEBRTC,
	XMPP
}
