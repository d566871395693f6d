/*
 * Declares no navigation actions, because its companion object is empty.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station

class PSEveryNoiseFragmentDirections {
    companion object {
    }
}
