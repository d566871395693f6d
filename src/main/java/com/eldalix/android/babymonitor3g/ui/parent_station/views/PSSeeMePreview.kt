/*
 * A compound layout, inflated from view_ps_see_me_preview, that acts as a WebRTC VideoSink. It
 * forwards each frame it receives, unchanged, to its surfaceViewMirror child. It does nothing
 * until it is registered as a sink with a video source.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout

import com.eldalix.android.babymonitor3g.R

import kotlinx.android.synthetic.main.view_ps_see_me_preview.view.*

import org.webrtc.VideoFrame
import org.webrtc.VideoSink

class PSSeeMePreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes), VideoSink {

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_ps_see_me_preview, this, true)
    }

    /**
     * Frames pass straight through, and null is not filtered out.
     */
    override fun onFrame(videoFrame: VideoFrame?) {
        surfaceViewMirror.onFrame(videoFrame)
    }
}
