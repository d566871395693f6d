/*
 * Posted to the UI thread by updateTime: writes the captured time, formatted, into the bound
 * item's label, and does nothing once no holder is bound.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.items

import android.content.Context
import com.eldalix.android.babymonitor3g.utils.TimeUtilities

class CommandPanelCommandItemUpdateTime(private val item: CommandPanelCommandItem,
                                        private val time: Long): (Context) -> Unit {

    override fun invoke(c: Context) {
        val viewHolder = item.viewHolder ?: return

        viewHolder.label?.text = TimeUtilities.formatElapsedTime(time)
    }

}
