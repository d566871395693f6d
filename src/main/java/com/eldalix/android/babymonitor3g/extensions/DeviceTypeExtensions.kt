/*
 * Picks a device type's list icon: tablets, computers and unknown devices have their own
 * drawables, and every other type gets the phone icon.
 */
package com.eldalix.android.babymonitor3g.extensions

import androidx.annotation.DrawableRes
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.tasks.xmpp.DeviceType

@DrawableRes
fun DeviceType.iconRes(): Int = when (this) {
    DeviceType.iPad, DeviceType.androidTablet -> R.drawable.ic_device_tablet
    DeviceType.mac, DeviceType.webDevice -> R.drawable.ic_device_computer
    DeviceType.unknown -> R.drawable.ic_device_unknown
    else -> R.drawable.ic_device_phone
}
