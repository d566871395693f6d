package com.eldalix.android.babymonitor3g.ui.parent_station.views

import android.view.View

/**
 * Passes taps to the dot view's ClickListener; nothing happens when no listener is set.
 */
class WarningClickListener(private val dotView: PSBlinkingDotView) : View.OnClickListener {

    override fun onClick(v: View?) {
        dotView.clickListener?.onWarningClick()
    }

}
