package com.eldalix.android.babymonitor3g.extensions

/** The colours a screen gives its toolbar (updateNavigationBarColors). */
interface ColorProvider {
    val applicationBarColor: Int
    val mostLighterColor: Int
}
