/*
 * Contract for views that can be switched to a PSDisplayMode.
 */
package com.eldalix.android.babymonitor3g.view

import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode

interface DisplayModeView {

    fun setDisplayMode(displayMode: PSDisplayMode)

}
