/*
 * Supplies AbstractNoiseMeter with its look: the warning color for active balls, an inactive color
 * resource, and ball size and spacing read as pixel sizes from dimension resources; the three
 * constructors pass straight through to the base class.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import com.eldalix.android.babymonitor3g.R

class BSNoiseMeter : AbstractNoiseMeter {

    @ColorRes
    override fun getActiveColor(): Int = R.color.warning

    @ColorRes
    override fun getInActiveColor(): Int = R.color.bs_monitor_noise_level_inactive_vect

    override fun getBallSizeInPx(): Int = resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_size)

    override fun getSpaceSizeInPx(): Int = resources.getDimensionPixelSize(R.dimen.zoom_noise_meter_ball_margin)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
}
