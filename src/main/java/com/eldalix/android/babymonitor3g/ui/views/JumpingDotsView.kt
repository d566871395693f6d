/*
 * Three dots, inflated from a layout, bounce one after another in a loop. One infinite linear
 * animator runs from 0 to 8, and each dot reads the same value shifted by one unit more than the
 * dot before it. computeJumpOffset turns that shifted value into an upward translation. Detaching
 * from the window cancels the loop and remembers whether it was running, and attaching again
 * restarts it.
 */
package com.eldalix.android.babymonitor3g.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout

import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.toDps

class JumpingDotsView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : ConstraintLayout(context, attrs, defStyle, defStyleRes) {

    companion object {

        /**
         * Values below 2 rise linearly and values from 2 to below 4 fall back, with a peak of -4dp
         * at 2. For example, 1 gives -2dp and 3.5 gives -1dp. Negative values and values of 4 or
         * more give 0, so each dot rests for half of each cycle.
         */
        private fun computeJumpOffset(view: JumpingDotsView, length: Float): Float {
            var d = length
            var offset = 0f
            if (d < 0) d = 0f
            when (d.toInt()) {
                0, 1 -> offset = (-2f).toDps() * d
                in 2..3 -> offset = (-2f).toDps() * (4f - d)
            }
            return offset
        }

    }

    var animator: ValueAnimator? = null

    init {
        val inflater = context
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        inflater.inflate(R.layout.view_jumping_dots, this, true)
    }

    /**
     * The same tint is applied to all three dots.
     */
    fun setDotTint(@ColorInt tint: Int) {
        val tintList = ColorStateList.valueOf(tint)
        findViewById<ImageView>(R.id.ivLoadingDot1).imageTintList = tintList
        findViewById<ImageView>(R.id.ivLoadingDot2).imageTintList = tintList
        findViewById<ImageView>(R.id.ivLoadingDot3).imageTintList = tintList
    }

    fun animateDots() {
        animator?.cancel()
        // 8 units over 1200 ms is 150 ms per unit. Each dot therefore jumps for 600 ms and starts
        // 150 ms after the dot before it.
        animator = ValueAnimator.ofFloat(0f, 8f).apply {
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            duration = 1200

            addUpdateListener {
                val animatedAmount = it.animatedValue as Float
                val offset1 = computeJumpOffset(this@JumpingDotsView, animatedAmount)
                val offset2 = computeJumpOffset(this@JumpingDotsView, animatedAmount - 1f)
                val offset3 = computeJumpOffset(this@JumpingDotsView, animatedAmount - 2f)
                findViewById<ImageView>(R.id.ivLoadingDot1).translationY = offset1
                findViewById<ImageView>(R.id.ivLoadingDot2).translationY = offset2
                findViewById<ImageView>(R.id.ivLoadingDot3).translationY = offset3
            }

            start()
        }
    }

    // Whether the dots were jumping when the view left the window, so they jump again on return.
    private var resumeOnAttach = false

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeOnAttach) {
            resumeOnAttach = false
            // start() restarts the cycle from 0 rather than from where it stopped.
            animator?.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Read before cancel(), because cancelling stops the animator and isRunning would then be
        // false.
        resumeOnAttach = animator?.isRunning == true
        animator?.cancel()
        super.onDetachedFromWindow()
    }

}
