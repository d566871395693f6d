/*
 * Builds resource names from the icon's value and looks them up at run time in the application's
 * package.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.graphics.drawable.Drawable
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.ttm.backend.app.tasks.commands.CommandIcon

/** The icon's picture and name: drawable ic_command_<value> and string command_icon_<value>. */
fun CommandIcon.drawable(): Drawable = MyApp.appContext.run {
    // An unmatched name gives id 0; the !! throws if getDrawable returns null.
    getDrawable(resources.getIdentifier("ic_command_$value", "drawable", packageName))!!
}

fun CommandIcon.label(): String = MyApp.appContext.run {
    getString(resources.getIdentifier("command_icon_$value", "string", packageName))
}
