/*
 * Navigation directions holder for the paired devices screen; its companion object defines no
 * actions.
 */
package com.eldalix.android.babymonitor3g.ui.settings.device

class PairedDevicesFragmentDirections {
    companion object {
    }
}
