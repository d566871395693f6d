/*
 * Clears the talk item's animator reference when its volume animation ends, which Android also
 * reports after a cancel; the other callbacks do nothing.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.items

import android.animation.Animator

class CommandPanelTalkItemAnimationEndListener(private val talkItem: CommandPanelTalkItem): Animator.AnimatorListener {

    override fun onAnimationRepeat(animator: Animator) {
    }

    override fun onAnimationEnd(animator: Animator) {
        talkItem.volumeAnimator = null
    }

    override fun onAnimationCancel(animator: Animator) {

    }

    override fun onAnimationStart(animator: Animator) {

    }

}
