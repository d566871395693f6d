/*
 * Hides the light button on the given bar after reinstalling that bar's layout transition.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

class LightUnavailableRunnable(val view: PSButtonBarView) : Runnable {
    override fun run() {
        view.setupLayoutTransition()
        view.setLightIsAvailable(false)
    }
}
