/*
 * Bottom bar of the baby station screen that swaps a waiting card and a monitoring card by sliding
 * them vertically, and shows device text, monitoring time and a noise level. The mode field guards
 * both switch methods, so a call for the mode already set does nothing. switchToWaitingMode runs
 * its whole slide itself, while switchToMonitoringMode positions the card and posts a
 * SwitchToMonitoringModeRunnable, which later reads constraintSet. A blinking animation runs on an
 * image only while the view is attached to a window.
 */
package com.eldalix.android.babymonitor3g.ui.baby_station

import android.animation.ValueAnimator
import android.content.Context
import com.eldalix.android.babymonitor3g.extensions.startBlinkingAnimation
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.view.BSNoiseMeter

class BSBottomBarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
        defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    enum class Mode {
        MODE_WAITING, MODE_MONITORING
    }

    var mode: Mode = Mode.MODE_WAITING

    private var animator: ValueAnimator? = null

    /**
     * Snapshot of layoutMonitoring's constraints, taken once after inflation.
     * SwitchToMonitoringModeRunnable copies it rather than editing it, so each switch starts from
     * this same base.
     */
    val constraintSet: ConstraintSet

    init {
        LayoutInflater.from(context).inflate(R.layout.view_bs_bottom_bar, this, true)

        constraintSet = ConstraintSet()
        @Suppress("DEPRECATION")
        constraintSet.clone(findViewById<ConstraintLayout>(R.id.layoutMonitoring))

        switchToWaitingMode(true)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skips the animation in the layout editor preview.
        if (isInEditMode) {
            return
        }

        val imgRunning = findViewById<ImageView>(R.id.imgRunning)
        animator = imgRunning.startBlinkingAnimation()
    }

    override fun onDetachedFromWindow() {
        // Ends the blink started in onAttachedToWindow so it doesn't keep running while detached.
        // A later reattach starts a new one.
        animator?.end()
        animator = null
        super.onDetachedFromWindow()
    }

    fun setDevices(devices: String) {
        val txtTime = findViewById<TextView>(R.id.txtTime)
        txtTime.setText(devices)
    }

    fun setMonitoringTime(monitoringTime: String) {
        val txtTime = findViewById<TextView>(R.id.txtMonitoringTime)
        txtTime.setText(monitoringTime)
    }

    fun setNoiseMeter(level: Double) {
        val noiseMeter = findViewById<BSNoiseMeter>(R.id.noiseMeter)
        noiseMeter.setNoiseLevel(level)
    }

    /** Written from its caller (BabyStationFragment.showMonitoringControls) as the mirror of switchToWaitingMode; the slide is SwitchToMonitoringModeRunnable's. */
    fun switchToMonitoringMode(animate: Boolean = true) {
        if (mode == Mode.MODE_MONITORING) return
        mode = Mode.MODE_MONITORING

        // Starts the card one full bar height below its rest position, so the posted runnable can
        // slide it up to 0. For example, a 120 px bar puts the card 120 px down.
        findViewById<CardView>(R.id.cardViewMonitoring).translationY = if (animate) measuredHeight.toFloat() else 0f
        findViewById<CardView>(R.id.cardViewMonitoring).visibility = View.VISIBLE
        if (animate) {
            // Posting defers the slide to a later pass of the message queue, after the visibility
            // change above.
            post(SwitchToMonitoringModeRunnable(this))
        } else {
            findViewById<CardView>(R.id.cardViewWaiting).visibility = View.GONE
        }
    }

    fun switchToWaitingMode(skipAnimation: Boolean = false) {
        if (mode == Mode.MODE_WAITING) return
        mode = Mode.MODE_WAITING

        val height = measuredHeight
        findViewById<CardView>(R.id.cardViewWaiting).translationY = if (skipAnimation) 0f else height.toFloat()
        findViewById<CardView>(R.id.cardViewWaiting).visibility = View.VISIBLE

        if (skipAnimation) {
            findViewById<CardView>(R.id.cardViewMonitoring).visibility = View.GONE
        } else {
            // Two chained 300 ms slides. The monitoring card drops out of view and is hidden, and
            // only then does the waiting card rise to 0, about 600 ms in all.
            findViewById<CardView>(R.id.cardViewMonitoring).animate()
                .translationY(height.toFloat())
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setDuration(300)
                .withEndAction {
                    findViewById<CardView>(R.id.cardViewMonitoring).visibility = View.GONE

                    findViewById<CardView>(R.id.cardViewWaiting).animate()
                        .translationY(0f)
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(300)
                }
            }
    }

    companion object {

    }
}
