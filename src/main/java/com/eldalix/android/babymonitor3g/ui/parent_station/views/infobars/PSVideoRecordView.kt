/*
 * Recording indicator that shows the formatted elapsed recording time and is visible only in video
 * display mode.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.infobars

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.view.DisplayModeView
import kotlin.jvm.JvmOverloads

class PSVideoRecordView @JvmOverloads constructor(context: Context,
                                                  attrs: AttributeSet? = null,
                                                  defStyle: Int = 0,
                                                  defStyleRes: Int = 0)
  : LinearLayout(context, null, defStyle, defStyleRes), DisplayModeView {

  init {
    LayoutInflater.from(context).inflate(R.layout.view_ps_subinfobar_video_recording, this, true)
  }

  override fun setDisplayMode(displayMode: PSDisplayMode) {
    // In every other mode it is GONE and takes no space in the sub info bar, yet it stays a child
    // there.
    visibility = if (displayMode == PSDisplayMode.VIDEO) View.VISIBLE else View.GONE
  }

  fun setRecordingTime(recordingTime: Long){
    // The raw value goes unchanged to TimeUtilities.formatElapsedTime, so it must be in whatever
    // unit that helper expects.
    val time = TimeUtilities.formatElapsedTime(recordingTime)
    findViewById<TextView>(R.id.tvRecordingTime).text = time
  }
}
