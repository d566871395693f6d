package com.eldalix.android.babymonitor3g.extensions

import android.animation.ValueAnimator
import android.widget.ImageView

/** Blinks the image (see BlinkingDotAnimatorListener) until the returned animator is ended. */
fun ImageView.startBlinkingAnimation(): ValueAnimator = ValueAnimator.ofFloat(0f, 24f).apply {
    duration = 2400
    repeatCount = ValueAnimator.INFINITE
    addUpdateListener(BlinkingDotAnimatorListener(this@startBlinkingAnimation))
    start()
}
