// Stands in for WebRTC's DefaultVideoEncoderFactory (org.webrtc; its native code only loads on a phone): the video encoder factory.
package org.webrtc;

public class DefaultVideoEncoderFactory {
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
