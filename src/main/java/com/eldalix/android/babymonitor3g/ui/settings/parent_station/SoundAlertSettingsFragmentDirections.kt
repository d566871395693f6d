/*
 * Declares no navigation actions, and its private constructor blocks instantiation.
 */
package com.eldalix.android.babymonitor3g.ui.settings.parent_station

class SoundAlertSettingsFragmentDirections private constructor() {
    companion object {
    }
}
