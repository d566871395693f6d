/*
 * Declares no navigation actions; the private constructor blocks creating instances.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

class MonitoringActivityLogFragmentDirections private constructor() {
    companion object {
    }
}
