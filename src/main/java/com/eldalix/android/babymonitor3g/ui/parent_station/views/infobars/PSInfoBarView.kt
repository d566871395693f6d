/*
 * Shows battery level and monitoring time in a constraint layout that the view inflates into
 * itself. XML attributes read at construction pick a display mode. That mode goes to the battery
 * view and sets the tint of the clock icon and the time text. A landscape flag switches the timer
 * chain without animation. After construction, callers update battery, time, mode and layout
 * through the public setters, each of which finds its child by id.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.infobars

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.view.BatteryProgressView
import com.eldalix.android.babymonitor3g.view.DisplayModeView
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import kotlin.jvm.JvmOverloads

class PSInfoBarView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyle: Int = 0)
  : ConstraintLayout(context, attrs, defStyle), DisplayModeView
{

  // Both colors are declared above the init block, so they are already resolved when init calls
  // setDisplayMode; declared below it they would still be 0 there.
  private val textColor = ResourcesCompat.getColor(resources, R.color.ps_infobar_text_color, null)
  private val batteryVideoColor = ResourcesCompat.getColor(resources, R.color.ps_battery_video_mode, null)

  init {
    val layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    layoutInflater.inflate(R.layout.view_ps_infobar, this, true)

    val attributes = context.obtainStyledAttributes(
            attrs, R.styleable.PSInfoBarView, defStyle, 0)

    // Video takes precedence over night: with both attributes true, the when below yields VIDEO.
    val isVideoMode = attributes.getBoolean(R.styleable.PSInfoBarView_isVideoMode, false)
    val isNightMode = attributes.getBoolean(R.styleable.PSInfoBarView_isNightMode, false)

    val isLandscape = attributes.getBoolean(R.styleable.PSInfoBarView_isLandscape, false)

    val mode = when {
      isVideoMode -> PSDisplayMode.VIDEO
      isNightMode -> PSDisplayMode.NIGHT
      else -> PSDisplayMode.NORMAL
    }

    // Layout and mode are applied only after inflation because both find children by id; recycle
    // comes last so every attribute is read first.
    if (isLandscape) setTimerLayout(animate = false)

    setDisplayMode(mode)

    attributes.recycle()
  }

  fun setBattery(batteryStatus: BatteryStatus) {
    findViewById<BatteryProgressView>(R.id.batteryProgressView)
            .updateBatteryStatus(batteryStatus)
  }

  override fun setDisplayMode(displayMode: PSDisplayMode) {
    findViewById<BatteryProgressView>(R.id.batteryProgressView).setMode(displayMode)

    // Night and video share the video color; only normal mode uses the plain text color.
    val color = when (displayMode) {
      PSDisplayMode.NORMAL -> textColor
      PSDisplayMode.NIGHT -> batteryVideoColor
      PSDisplayMode.VIDEO -> batteryVideoColor
    }

    val ivClock = findViewById<ImageView>(R.id.ivClock)
    val drawable = ivClock.drawable
    drawable.setTint(color)
    findViewById<TextView>(R.id.txtTime).setTextColor(color)
  }

  fun setMonitoringTime(duration: String) {
    findViewById<TextView>(R.id.txtTime).text = duration
  }

  // Clones the current constraints, sets the timer layout's horizontal chain to spread-inside and
  // applies the result. With animate true the change runs as a 300 ms AutoTransition, which has to
  // begin before applyTo so it captures the old positions. Afterwards the stored constraint set is
  // cleared, leaving the applied constraints in place.
  fun setTimerLayout(animate: Boolean = true) {
    val constraintSet = ConstraintSet()
    constraintSet.clone(this)

    constraintSet.getConstraint(findViewById<LinearLayout>(R.id.layoutTimer).id).layout.horizontalChainStyle = ConstraintSet.CHAIN_SPREAD_INSIDE

    if (animate) {
      val autoTransition = AutoTransition()
      autoTransition.setDuration(300)
      autoTransition.setStartDelay(0)
      TransitionManager.beginDelayedTransition(this, autoTransition)
    }

    constraintSet.applyTo(this)
    setConstraintSet(null)
  }

}
