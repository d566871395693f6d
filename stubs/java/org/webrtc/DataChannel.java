// Stands in for WebRTC's DataChannel (org.webrtc; its native code only loads on a phone): a data channel; it never opens here, so the app carries its envelopes over XMPP.
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    private final String label;
    private State state = State.CONNECTING;

    DataChannel(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public State state() {
        return state;
    }

    public void registerObserver(Observer observer) {
    }

    public void unregisterObserver() {
    }

    /** Nothing is sent before the channel opens. */
    public boolean send(Buffer buffer) {
        return false;
    }

    void close() {
        state = State.CLOSED;
    }

    public void dispose() {
        close();
    }

    public enum State { CONNECTING, OPEN, CLOSING, CLOSED }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public static class Init {
        public boolean ordered = true;
        public int maxRetransmits = -1;
        public boolean negotiated;
        public int id = -1;
    }
}
