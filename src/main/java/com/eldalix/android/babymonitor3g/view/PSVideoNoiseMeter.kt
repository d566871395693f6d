/*
 * Supplies AbstractNoiseMeter with the colors and sizes of the video noise meter. The two color
 * getters return resource IDs, not resolved colors. The ball size and spacing are read from
 * dimension resources as pixel sizes on each call.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.util.AttributeSet
import com.eldalix.android.babymonitor3g.R

class PSVideoNoiseMeter : AbstractNoiseMeter {
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyle: Int
    ) : super(context, attrs, defStyle)

    override fun getActiveColor(): Int {
        return R.color.warning
    }

    override fun getInActiveColor(): Int {
        return R.color.bs_monitor_noise_level_inactive_vect
    }

    override fun getBallSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_size)
    }

    override fun getSpaceSizeInPx(): Int {
        return resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_margin)
    }
}
