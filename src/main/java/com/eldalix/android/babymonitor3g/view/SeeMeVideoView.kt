package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import com.eldalix.android.babymonitor3g.R
import kotlinx.android.synthetic.main.view_see_me_video.view.*
import org.webrtc.EglBase
import org.webrtc.EglRenderer
import org.webrtc.VideoFrame
import org.webrtc.VideoSink

class SeeMeVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : BoundsConstraintLayout(context, attrs, defStyleAttr, defStyleRes), VideoSink {

    /**
     * SeeMeVideoViewRendererListener initialises and releases this renderer as the texture surface
     * comes and goes.
     */
    val renderer = EglRenderer("BSSeeMeRenderer")

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_see_me_video, this, true)
    }

    override fun onFrame(frame: VideoFrame?) {
        // Hide the progress indicator once the first frame arrives
        if (groupProgress.visibility != View.GONE) {
            // The visibility change is posted to the view's UI queue; several frames may each post
            // before the first post runs.
            videoView.post {
                groupProgress.visibility = View.GONE
            }
        }
        // Frames go to the renderer even while the progress group is still visible.
        renderer.onFrame(frame)
    }

    /** Written from its caller (BabyStationFragment): the renderer follows the video surface, when that is a TextureView. */
    fun initRenderer(eglContext: EglBase.Context) {
        (videoView as? TextureView)?.surfaceTextureListener = SeeMeVideoViewRendererListener(this, eglContext)
    }

    /** Written from its caller: a tap on the parent's video closes it. */
    fun onClickClose(action: () -> Unit) {
        setOnClickListener { action() }
    }

    companion object
}
