/*
 * Presence states, each carrying the wire string returned by toString. UNKNOWN has a null string,
 * so it never matches parsed text.
 */
package com.eldalix.ttm.backend.app.tasks.xmpp;

public enum PresenceStatus {
    UNKNOWN,
    SENDER("sender"),
    SENDER_CONNECTED("sender_connected"),
    RECEIVER("receiver"),
    RECEIVER_CONNECTED("receiver_connected"),
    NOT_CHOSEN_YET("not_chosen_yet");

    public final String strPresence;

    PresenceStatus(String strPresence) {
        this.strPresence = strPresence;
    }

    @Override
    public String toString() {
        return strPresence;
    }

    PresenceStatus() {
        strPresence = null;
    }
}
