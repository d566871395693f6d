// Stands in for WebRTC's SessionDescription (org.webrtc; its native code only loads on a phone): an SDP offer or answer.
package org.webrtc;

public class SessionDescription {
    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    public enum Type { OFFER, PRANSWER, ANSWER }
}
