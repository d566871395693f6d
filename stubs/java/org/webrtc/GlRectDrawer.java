// Stands in for WebRTC's GlRectDrawer (org.webrtc; its native code only loads on a phone): the GL drawer of a renderer.
package org.webrtc;

public class GlRectDrawer {
}
