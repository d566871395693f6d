/*
 * Empty holder: private constructor blocks instances, companion object is empty.
 */
package com.eldalix.android.babymonitor3g.ui.settings

class MainSettingsFragmentDirections private constructor() {
    companion object
}
