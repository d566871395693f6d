/*
 * Swaps an inflated button for a progress indicator with animation, and back again. showProgress
 * disables the button, shrinks it to a quarter of its width and fades it out over 300 ms, then
 * fades the progress bar in after a 300 ms delay. hideProgress runs the reverse, with all three
 * changes running together. Both depend on buttonWidth, which is captured by the first
 * showProgress call, so showProgress is expected to run before hideProgress.
 */
package com.eldalix.android.babymonitor3g.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldalix.android.babymonitor3g.R
import kotlinx.android.synthetic.main.view_button_progress.view.*

class ButtonProgressView : ConstraintLayout {

    // Full button width, -1 until it has been measured
    var buttonWidth = -1

    constructor(context: Context) : super(context) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        inflateLayout(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        inflateLayout(context)
    }

    fun inflateLayout(context: Context) {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_button_progress, this, true)
    }

    fun showProgress() {
        button.isEnabled = false
        // Captured only once, so later calls don't measure a button that is already shrunk; e.g. a
        // 400 px button animates 400 to 100 every time.
        if (buttonWidth == -1) buttonWidth = button.measuredWidth

        val progressAlphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        progressAlphaAnimator.addUpdateListener {
            progressBarButton.alpha = it.animatedValue as Float
        }
        // This animator is started on its own rather than in the set, so the delay matches the
        // set's 300 ms and the progress bar begins appearing as the shrink finishes.
        progressAlphaAnimator.startDelay = 300


        val buttonAlphaAnimator = ValueAnimator.ofFloat(1f, 0f)
        buttonAlphaAnimator.addUpdateListener {
            button.alpha = it.animatedValue as Float
        }

        val buttonSizeAnimator = ValueAnimator.ofInt(buttonWidth, buttonWidth / 4)
        buttonSizeAnimator.addUpdateListener {
            val layoutParams = button.layoutParams
            layoutParams.width = it.animatedValue as Int
            // Assigning the params back is what makes the new width take effect and request a
            // relayout on each frame.
            button.layoutParams = layoutParams
        }

        val set = AnimatorSet()
        set.duration = 300
        set.interpolator = DecelerateInterpolator()
        set.playTogether(buttonSizeAnimator, buttonAlphaAnimator)
        progressAlphaAnimator.start()
        set.start()
    }

    fun setTitle(title: String) {
        button.text = title
    }

    fun hideProgress() {
        button.isEnabled = true

        val progressAlphaAnimator = ValueAnimator.ofFloat(1f, 0f)
        progressAlphaAnimator.addUpdateListener {
            progressBarButton.alpha = it.animatedValue as Float
        }


        val buttonAlphaAnimator = ValueAnimator.ofFloat(0f, 1f)
        buttonAlphaAnimator.addUpdateListener {
            button.alpha = it.animatedValue as Float
        }

        // Grows from the quarter width back to the width recorded by showProgress.
        val buttonSizeAnimator = ValueAnimator.ofInt(buttonWidth / 4, buttonWidth)
        buttonSizeAnimator.addUpdateListener {
            val layoutParams = button.layoutParams
            layoutParams.width = it.animatedValue as Int
            button.layoutParams = layoutParams
        }

        val set = AnimatorSet()
        set.duration = 300
        set.interpolator = DecelerateInterpolator()
        // Unlike showProgress, the progress fade-out has no delay and shares the set's duration
        // and interpolator.
        set.playTogether(buttonSizeAnimator, buttonAlphaAnimator, progressAlphaAnimator)
        set.start()
    }

    // Forwards to the inner button so that clicks on the button reach the listener.
    override fun setOnClickListener(listener: View.OnClickListener) {
        button.setOnClickListener(listener)
    }

}
