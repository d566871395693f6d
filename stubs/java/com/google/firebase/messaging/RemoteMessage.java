// Stands in for Firebase's RemoteMessage (com.google.firebase.messaging; no Firebase here): one push message.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {
    private final String from;
    private final Map<String, String> data;
    private final long sentTime;

    public RemoteMessage(String from, Map<String, String> data, long sentTime) {
        this.from = from;
        this.data = data;
        this.sentTime = sentTime;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
