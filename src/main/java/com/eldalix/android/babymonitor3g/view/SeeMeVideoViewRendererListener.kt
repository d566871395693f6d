/*
 * Binds the view's EGL renderer to the TextureView surface: it is set up with the shared EGL
 * context when the surface appears and released when the surface goes away.
 */
package com.eldalix.android.babymonitor3g.view

import android.graphics.SurfaceTexture
import android.view.TextureView
import org.webrtc.EglBase
import org.webrtc.GlRectDrawer

class SeeMeVideoViewRendererListener(private val view: SeeMeVideoView, private val eglContext: EglBase.Context): TextureView.SurfaceTextureListener {

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {}

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        // Initialised first: the surface request needs the renderer's thread.
        view.renderer.init(eglContext, EglBase.CONFIG_PLAIN, GlRectDrawer())
        view.renderer.createEglSurface(surface)
        // Height becomes a float, so 1280 by 720 gives about 1.78 rather than 1; later size
        // changes are ignored.
        view.renderer.setLayoutAspectRatio(width / height.toFloat())
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        view.renderer.release()
        return true
    }
}
