/*
 * Maps a float animated from 0 to 24 onto the image's alpha, giving a blink that is opaque up to
 * 10, fades out to 12, stays hidden to 22 and fades back in by 24.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.animation.ValueAnimator
import android.widget.ImageView

class BlinkingDotAnimatorListener(private val imageView: ImageView) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {
        val value = animator.getAnimatedValue() as Float
        // The ranges test the truncated value: 10.5 falls in 10..11 and gives (12 - 10.5) / 2 =
        // 0.75.
        when (value.toInt()) {
            in 10..11 -> {
                imageView.alpha = (12 - value) / 2
            }
            in 12..21 -> {
                imageView.alpha = 0f
            }
            in 22..23 -> {
                imageView.alpha = 1 - (24 - value) / 2
            }
            else -> {
                imageView.alpha = 1f
            }
        }
    }
}
