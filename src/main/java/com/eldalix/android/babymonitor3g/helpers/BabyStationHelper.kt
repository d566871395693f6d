/*
 * Alternates the startup animation stored on each station.
 */
package com.eldalix.android.babymonitor3g.helpers

import com.eldalix.ttm.backend.app.tasks.stations.babystation.BabyStation

class BabyStationHelper {
    companion object {
        /**
         * Returns the stored animation, treating none as STAR, and stores the other one for next
         * time; starting from null, calls give STAR, CIRCLE, STAR.
         */
        fun resolveStartupAnimation(station: BabyStation): BabyStation.StartupAnimation {
            var startupAnimation = station.lastStartupAnimation ?: BabyStation.StartupAnimation.STAR

            if (startupAnimation == BabyStation.StartupAnimation.STAR) {
                station.lastStartupAnimation = BabyStation.StartupAnimation.CIRCLE
            } else {
                station.lastStartupAnimation = BabyStation.StartupAnimation.STAR
            }

            return startupAnimation
        }
    }
}
