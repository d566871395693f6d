/*
 * Immutable flashlight on/off flag and intensity, 0.1 unless given.
 */
package com.eldalix.android.babymonitor3g.helpers

data class FlashlightState(val isActive: Boolean, val intensity: Float = 0.1f)
