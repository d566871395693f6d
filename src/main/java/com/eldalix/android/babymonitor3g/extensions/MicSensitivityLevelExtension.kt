/*
 * Maps each MicSensitivityLevel to UI resources: a localized label from string resources and, for
 * three of the levels, a toolbar drawable id.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.content.Context

import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.types.MicSensitivityLevel

/**
 * The when has no else and each branch returns a getString result, so the nullable return type is
 * never actually null here.
 */
fun MicSensitivityLevel.getMicSensitivityString(context: Context) : String? {
    return when(this) {
        MicSensitivityLevel.VERY_LOW -> { context.getString(R.string.baby_station_sound_sensitivity_very_low) }
        MicSensitivityLevel.LOW -> { context.getString(R.string.baby_station_sound_sensitivity_low) }
        MicSensitivityLevel.MEDIUM -> { context.getString(R.string.baby_station_sound_sensitivity_medium) }
        MicSensitivityLevel.HIGH -> { context.getString(R.string.baby_station_sound_sensitivity_high) }
        MicSensitivityLevel.VERY_HIGH -> { context.getString(R.string.baby_station_sound_sensitivity_very_high) }
    }
}

/**
 * The result is a drawable resource id, for example HIGH gives R.drawable.ic_sensitivity_high.
 */
fun MicSensitivityLevel.getMicSensitivityIconForToolbar() : Int? {
    return when(this) {
        MicSensitivityLevel.HIGH -> R.drawable.ic_sensitivity_high
        MicSensitivityLevel.MEDIUM -> R.drawable.ic_sensitivity_medium
        MicSensitivityLevel.LOW -> R.drawable.ic_sensitivity_low
        // The other levels have no toolbar icon, so callers must handle null.
        else -> null
    }
}
