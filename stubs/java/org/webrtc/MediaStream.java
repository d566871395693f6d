// Stands in for WebRTC's MediaStream (org.webrtc; its native code only loads on a phone): a remote stream.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<MediaStreamTrack> audioTracks = new ArrayList<>();
    public final List<VideoTrack> videoTracks = new ArrayList<>();
}
