// Stands in for video.egl.EglBaseProvider (the maker's holder of the shared EGL context, not in the checkout): one
// org.webrtc.EglBase stand-in for the whole app.
package video.egl;

import org.webrtc.EglBase;

public final class EglBaseProvider {
    private static final EglBase.Context CONTEXT = new EglBase.Context() {
    };
    private static final EglBase EGL_BASE = () -> CONTEXT;

    private EglBaseProvider() {
    }

    public static EglBase get() {
        return EGL_BASE;
    }
}
