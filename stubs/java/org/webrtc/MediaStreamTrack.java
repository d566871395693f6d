// Stands in for WebRTC's MediaStreamTrack (org.webrtc; its native code only loads on a phone): a media track.
package org.webrtc;

public class MediaStreamTrack {
}
