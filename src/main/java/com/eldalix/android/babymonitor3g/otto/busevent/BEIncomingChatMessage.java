package com.eldalix.android.babymonitor3g.otto.busevent;

/**
 * Incoming chat message event.
 */
public class BEIncomingChatMessage {
}
