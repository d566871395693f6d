/*
 * Supplies AbstractNoiseMeter with its sizes and colours. The ball size and spacing are pixel
 * sizes read from dimension resources. Both colours are returned as colour resource ids, not as
 * resolved colour values.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.util.AttributeSet
import com.eldalix.android.babymonitor3g.R

class PSBabyNoiseMeter : AbstractNoiseMeter {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun getBallSizeInPx() = resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_size)

    override fun getSpaceSizeInPx() = resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_margin)

    override fun getActiveColor() = R.color.white

    override fun getInActiveColor() = R.color.bs_monitor_noise_level_inactive_vect

}
