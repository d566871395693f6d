/*
 * Toggles immersive fullscreen through the decorView system UI flags.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.view.View
import android.view.Window

fun Window.hideBars() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
}

/**
 * Clears only the immersive flag and the two fullscreen flags, keeping every other flag, including
 * the navigation flags hideBars set.
 */
fun Window.showBars() {
    decorView.systemUiVisibility = decorView.systemUiVisibility and
            View.SYSTEM_UI_FLAG_IMMERSIVE.inv() and
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN.inv() and
            View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
}
