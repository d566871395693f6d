/*
 * Recolors a Toolbar from a ColorProvider: background, title text and, when one is set, the
 * navigation icon tinted through an SRC_ATOP color filter.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.graphics.PorterDuff

import androidx.appcompat.widget.Toolbar

fun Toolbar.updateNavigationBarColors(colorProvider: ColorProvider) {
    setBackgroundColor(colorProvider.applicationBarColor)
    setTitleTextColor(colorProvider.mostLighterColor)
    val icon = navigationIcon
    if (icon != null) {
        icon.setColorFilter(colorProvider.mostLighterColor, PorterDuff.Mode.SRC_ATOP)
    }
}
