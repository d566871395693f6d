/*
 * Redraws the view every 25 ms by invalidating it and then reposting itself on noiseHandler.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

class StartNoiseViewRunnable(private val view: EveryNoiseCircleView) : Runnable {

    override fun run() {
        view.invalidate()
        view.noiseHandler.postDelayed(this, 25L)
    }
}
