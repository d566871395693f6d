/*
 * Lists the display modes NORMAL, VIDEO and NIGHT, with no data attached.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

enum class PSDisplayMode {
    NORMAL, VIDEO, NIGHT
}
