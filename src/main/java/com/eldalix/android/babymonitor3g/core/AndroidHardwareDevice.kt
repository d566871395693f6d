/*
 * Returns the device name stored in Android's global settings as the device id, reading it through
 * the application context on each call.
 */
package com.eldalix.android.babymonitor3g.core

import android.provider.Settings
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.platform.AbstractHardwareDevice

class AndroidHardwareDevice : AbstractHardwareDevice() {
    override fun getDeviceId(): String {
        return Settings.Global.getString(MyApp.getAppContext().contentResolver, Settings.Global.DEVICE_NAME)
    }

}
