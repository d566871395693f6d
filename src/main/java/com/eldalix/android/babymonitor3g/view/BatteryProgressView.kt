/*
 * Shows a battery percentage label beside a battery icon built from two image views: a frame and a
 * fill that is clipped horizontally. updateBatteryStatus picks visibility and drawables per
 * battery state. It chooses label and tint colors through updateColors for the current display
 * mode and maps the level to the fill's clip. The last status is kept, so setMode can render it
 * again in the new mode's colors. While discharging below 20 percent, the fill is held at a fixed
 * low width and blinks.
 */
package com.eldalix.android.babymonitor3g.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.ttm.backend.app.tasks.stations.battery.BatteryStatus
import kotlinx.android.synthetic.main.view_battery_progress.view.*
import pb.PbComm
import kotlin.math.roundToInt

class BatteryProgressView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val infoTextColor = ResourcesCompat.getColor(resources, R.color.ps_infobar_text_color, null)
    private val batteryBarColor = ResourcesCompat.getColor(resources, R.color.ps_battery_bar, null)
    private val lowBatteryColor = ResourcesCompat.getColor(resources, R.color.ps_battery_low, null)
    private val videoModeColor = ResourcesCompat.getColor(resources, R.color.ps_battery_video_mode, null)
    /**
     * Colors picked by updateColors for the label and frame, and for the fill; they keep their
     * previous values when the mode is neither NORMAL nor VIDEO.
     */
    @ColorInt private var levelColor: Int = 0
    @ColorInt private var fillColor: Int = 0

    /**
     * Last status received; setMode replays it through updateBatteryStatus.
     */
    private var status: BatteryStatus? = null
    private var progressDrawable: Drawable? = null
    private var frameDrawable: Drawable? = null
    private var displayMode: PSDisplayMode = PSDisplayMode.NORMAL

    init {
        LayoutInflater.from(context).inflate(R.layout.view_battery_progress, this, true)

        gravity = Gravity.CENTER_VERTICAL

        if (isInEditMode) {
            updateBatteryStatus(BatteryStatus(40, PbComm.BatteryStatus.BatteryState.DISCHARGING))
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    fun updateBatteryStatus(newStatus: BatteryStatus) {
        status = newStatus

        val level = newStatus.level
        val state = newStatus.state

        val percentageString: String = if (state == PbComm.BatteryStatus.BatteryState.UNKNOWN) "--%" else "$level%"
        batteryLevel.text = percentageString

        // Unknown state: only the frame is shown, and both drawables are tinted in the label color
        // because the fill is hidden.
        if (state == PbComm.BatteryStatus.BatteryState.UNKNOWN) {
            batteryProgress.visibility = View.GONE
            batteryFrame.visibility = View.VISIBLE

            loadDrawables()
            updateColors(false)
            tintDrawables(levelColor, levelColor)

            batteryFrame.setImageDrawable(frameDrawable)
        }

        if (state == PbComm.BatteryStatus.BatteryState.CHARGING) {
            batteryProgress.visibility = View.VISIBLE
            batteryFrame.visibility = View.GONE

            // Charging shows a single icon in the progress view; clearing frameDrawable keeps
            // tintDrawables from tinting the hidden frame.
            frameDrawable = null
            progressDrawable = resources.getDrawable(R.drawable.ps_battery_state_charging, null)

            updateColors(false)
            tintDrawables(levelColor, levelColor)

            batteryProgress.setImageDrawable(progressDrawable)

            // Stops a low-battery blink left over from a discharging update.
            if (isAnimating()) {
                batteryProgress.clearAnimation()
            }

        }

        if (state == PbComm.BatteryStatus.BatteryState.DISCHARGING) {
            loadDrawables()
            batteryFrame.visibility = View.VISIBLE
            batteryProgress.visibility = View.VISIBLE

            // Below 20 the fill is drawn as if at 20 percent so a very low level stays visible;
            // for example, level 5 still clips to 25 percent of the drawable.
            if (level < 20) {

                updateColors(true)

                tintDrawables(levelColor, fillColor)

                batteryFrame.setImageDrawable(frameDrawable)

                batteryProgress.setImageDrawable(progressDrawable)

                // The check keeps the blink from restarting on every update while the level stays
                // low.
                if (!isAnimating()) {
                    val animation = AnimationUtils.loadAnimation(context, R.anim.low_battery_blink)
                    batteryProgress.startAnimation(animation)
                }

                // The cast holds because loadDrawables just wrapped the fill in a ClipDrawable and
                // it was set on this view.
                setClipLevel(20, batteryProgress.drawable as ClipDrawable)

            } else {

                updateColors(false)

                tintDrawables(levelColor, fillColor)

                batteryFrame.setImageDrawable(frameDrawable)
                batteryProgress.setImageDrawable(progressDrawable)

                setClipLevel(level, batteryProgress.drawable as ClipDrawable)

                if (isAnimating()) {
                    batteryProgress.clearAnimation()
                }
            }
        }
    }

    /**
     * Called for the unknown and discharging states, loading new drawables each time; the clip is
     * anchored to the left, so the fill grows rightward as its level rises.
     */
    private fun loadDrawables() {
        frameDrawable = resources.getDrawable(R.drawable.ps_battery_frame, null)

        val filledDrawable = resources.getDrawable(R.drawable.ps_battery_progress_fill, null)
        //Wrap fill drawable in ClipDrawable in order to set levels later
        progressDrawable = ClipDrawable(filledDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL)
    }

    fun setMode(mode: PSDisplayMode) {
        displayMode = mode

        status?.let {
            updateBatteryStatus(it)
        }
    }

    /**
     * NORMAL uses the info text color for the label and the bar color for the fill; VIDEO uses the
     * video color for both. Low battery turns the fill to the low color in either mode.
     */
    private fun updateColors(isLowBattery: Boolean) {
        when (displayMode) {
            PSDisplayMode.NORMAL -> {
                levelColor = infoTextColor
                fillColor = if (isLowBattery) lowBatteryColor else batteryBarColor
            }
            PSDisplayMode.VIDEO -> {
                levelColor = videoModeColor
                fillColor = if (isLowBattery) lowBatteryColor else levelColor
            }
            else -> {}
        }

        batteryLevel.setTextColor(levelColor)
    }

    private fun isAnimating(): Boolean {
        return batteryProgress.animation != null
    }

    private fun setClipLevel(level: Int, progressDrawable: ClipDrawable) {
        val extraInternalFrameWidthPercentage = 0.7

        // We want to achieve:
        // ⮕ 0% of battery   = 11% of battery.* drawable
        // ⮕ 100% of battery = 81% of battery.* drawable

        val clipLevel = (level * extraInternalFrameWidthPercentage + 11).roundToInt()

        // ClipDrawable levels run from 0 to 10000, so the percentage is scaled by 100; for
        // example, level 50 gives 46, which is set as 4600.
        progressDrawable.level = clipLevel * 100
    }

    /**
     * A null drawable, such as the frame after a charging update, is simply left untinted.
     */
    private fun tintDrawables(frameColor: Int, progressColor: Int) {
        frameDrawable?.apply {
            DrawableCompat.setTint(this, frameColor)
        }

        progressDrawable?.apply {
            DrawableCompat.setTint(this, progressColor)
        }
    }
}
