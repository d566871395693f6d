/*
 * Resolves a command colour by name at run time; colorInt turns the resource id found by colorRes
 * into a colour for the application context.
 */
package com.eldalix.android.babymonitor3g.extensions

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.tasks.commands.CommandColor

/** The colour resource named by the value ("command-tint1" is R.color.command_tint1). */
@ColorRes
fun CommandColor.colorRes(): Int = MyApp.appContext.run {
    // getIdentifier returns 0 when no colour has this name, and getColor then fails.
    resources.getIdentifier(value.replace('-', '_'), "color", packageName)
}

@ColorInt
fun CommandColor.colorInt(): Int = ContextCompat.getColor(MyApp.appContext, colorRes())
