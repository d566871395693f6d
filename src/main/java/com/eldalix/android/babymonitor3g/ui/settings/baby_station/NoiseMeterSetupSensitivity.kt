/*
 * Noise meter used while setting up sensitivity; it supplies colors and ball sizes to
 * AbstractNoiseMeter and picks each active ball's tint. Active balls numbered 2 or higher get the
 * warning color, the rest the primary-dark color.
 */
package com.eldalix.android.babymonitor3g.ui.settings.baby_station

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.view.AbstractNoiseMeter

class NoiseMeterSetupSensitivity : AbstractNoiseMeter {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    /**
     * Returns a color resource id, not a resolved color; tintActiveView resolves it through
     * ContextCompat.
     */
    override fun getActiveColor(): Int {
        return R.color.primary_dark
    }

    override fun getInActiveColor(): Int {
        return R.color.bs_monitor_noise_level_inactive_vect
    }

    /**
     * getDimensionPixelSize converts the dimension to whole pixels for the current screen density.
     */
    override fun getBallSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.bs_noise_meter_ball_size)
    }

    override fun getSpaceSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.bs_noise_meter_ball_margin)
    }

    override fun tintActiveView(activeNo: Int, activeView: ImageView) {
        // With activeNo 0 or 1 the ball uses the active color; 2 and up switch to the warning
        // color.
        if (activeNo >= 2) {
            activeView.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.warning
                )
            )
        } else {
            activeView.imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    getActiveColor()
                )
            )
        }
    }

}
