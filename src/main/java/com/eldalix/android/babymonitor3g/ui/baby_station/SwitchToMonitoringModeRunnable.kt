/*
 * Second half of BSBottomBarView.switchToMonitoringMode, run once that method posts it. It hides
 * the waiting card and slides the monitoring card up to 0 over 300 ms. A 1 ms animation with a
 * 1000 ms start delay then acts as a timer. About 1.3 s after the run starts, the time text is
 * made visible by applying a copy of the bar's stored constraintSet to layoutMonitoring.
 */
package com.eldalix.android.babymonitor3g.ui.baby_station

import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager
import com.eldalix.android.babymonitor3g.R

class SwitchToMonitoringModeRunnable(private val bottomBarView: BSBottomBarView) :
    Runnable {

    override fun run() {
        bottomBarView.findViewById<CardView>(R.id.cardViewWaiting).visibility = View.GONE
        bottomBarView.findViewById<CardView>(R.id.cardViewMonitoring).animate()
            .translationY(0f)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(300)
            .withEndAction {
                bottomBarView.findViewById<CardView>(R.id.cardViewMonitoring).animate()
                    .translationY(0f)
                    .setDuration(1)
                    .setStartDelay(1000)
                    .withEndAction {
                        val constraintSet = ConstraintSet()
                        // Copying keeps the bar's stored snapshot unchanged for later switches.
                        constraintSet.clone(bottomBarView.constraintSet)

                        // Visibility 0 is View.VISIBLE, so this shows the time text.
                        @Suppress("DEPRECATION")
                        constraintSet.setVisibility(com.eldalix.android.barkio.R.id.txtTime, 0)

                        constraintSet.applyTo(bottomBarView.findViewById<ConstraintLayout>(R.id.layoutMonitoring))
                        TransitionManager.beginDelayedTransition(
                            bottomBarView.findViewById<ConstraintLayout>(R.id.layoutMonitoring),
                            null
                        )
                    }
            }
    }
}
