/*
 * Copies each frame of a volume animation into the talk item's volume and sets all four amplitude
 * bars of its bound holder to it; with no holder bound, only volume changes.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.items

import android.animation.ValueAnimator

class CommandPanelTalkItemVolumeUpdateListener(private val animator: ValueAnimator,
                                               private val item: CommandPanelTalkItem)
    : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        item.volume = animator.animatedValue as Float

        item.viewHolder?.amplitudeView1?.setVolume(item.volume)
        item.viewHolder?.amplitudeView2?.setVolume(item.volume)
        item.viewHolder?.amplitudeView3?.setVolume(item.volume)
        item.viewHolder?.amplitudeView4?.setVolume(item.volume)
    }

}
