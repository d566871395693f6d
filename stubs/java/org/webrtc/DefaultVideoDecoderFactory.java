// Stands in for WebRTC's DefaultVideoDecoderFactory (org.webrtc; its native code only loads on a phone): the video decoder factory.
package org.webrtc;

public class DefaultVideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
