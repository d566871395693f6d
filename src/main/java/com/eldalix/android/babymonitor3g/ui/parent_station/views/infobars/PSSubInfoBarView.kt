/*
 * Horizontal, centered strip that holds the muted and recording indicators as children only while
 * each applies. It tells a listener when it goes from empty to non-empty and back. Both indicators
 * are created once and reused, so a display mode set while one is detached stays with it when it
 * is added again.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.infobars

import android.content.Context
import androidx.core.view.children
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.view.DisplayModeView
import kotlin.jvm.JvmOverloads

class PSSubInfoBarView @JvmOverloads constructor(context: Context,
                                                 attrs: AttributeSet? = null,
                                                 defStyle: Int = 0,
                                                 defStyleRes: Int = 0)
  : LinearLayout(context, attrs, defStyle, defStyleRes), DisplayModeView
{

  private val recordView = PSVideoRecordView(context)
  private val mutedView = PSMutedView(context)

  init {
    LayoutInflater.from(context).inflate(R.layout.view_ps_sub_infobar, this, true)


    orientation = HORIZONTAL
    gravity = Gravity.CENTER_HORIZONTAL

    val attributes = context.obtainStyledAttributes(
            attrs, R.styleable.PSSubInfoBarView, defStyle, 0)

    val isVideoMode = attributes.getBoolean(R.styleable.PSSubInfoBarView_isVideoMode, false)
    val isNightMode = attributes.getBoolean(R.styleable.PSSubInfoBarView_isNightMode, false)

    setDisplayMode(
            when {
              isVideoMode -> PSDisplayMode.VIDEO
              isNightMode -> PSDisplayMode.NIGHT
              else -> PSDisplayMode.NORMAL
            }
    )

    attributes.recycle()
  }

  override fun onViewAdded(child: View?) {
    // Fires onShown only for the first child. Adding muted and then recording gives counts 1 and
    // then 2, so the listener hears once. The count ignores visibility, so a GONE record view
    // still counts.
    if (children.count() == 1) visibilityListener?.onShown()
  }

  override fun onViewRemoved(child: View?) {
    // Fires onHidden once the last child has been removed.
    if (children.none()) visibilityListener?.onHidden()
  }

  var visibilityListener : VisibilityListener? = null
  interface VisibilityListener {
    fun onShown()
    fun onHidden()
  }

  override fun setDisplayMode(displayMode: PSDisplayMode) {
    mutedView.setDisplayMode(displayMode)
    recordView.setDisplayMode(displayMode)
  }

  fun setMuted(isMuted: Boolean) {
    // The contains checks make repeated calls no-ops, so the same view is never added or removed
    // twice and callbacks do not repeat.
    if (isMuted && !children.contains(mutedView)) {
      // Index 0 keeps the muted indicator left of the recording one, whatever order they are added
      // in.
      addView(mutedView, 0)
    }
    else if(!isMuted && children.contains(mutedView)){
      removeView(mutedView)
    }
  }

  fun setRecording(isRecording: Boolean) {
    if (isRecording && !children.contains(recordView)) {
      addView(recordView)
    }
    else if(!isRecording && children.contains(recordView)){
      removeView(recordView)
    }
  }

  fun setRecordingTime(time: Long){
    recordView.setRecordingTime(time)
  }
}
