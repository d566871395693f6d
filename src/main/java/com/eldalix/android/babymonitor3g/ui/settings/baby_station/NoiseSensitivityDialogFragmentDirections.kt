/*
 * Declares no navigation actions; the private constructor prevents instances and the companion
 * object is empty.
 */
package com.eldalix.android.babymonitor3g.ui.settings.baby_station

class NoiseSensitivityDialogFragmentDirections private constructor() {

    companion object {
    }
}
