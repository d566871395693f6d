/*
 * Holds no navigation actions, and the private constructor blocks instantiation.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

class ActivityLogMasterFragmentDirections private constructor() {
    companion object {
    }
}
