/*
 * Drives a CircularTimedProgressView's ring from a ValueAnimator. Each frame's animated value is
 * converted to a sweep angle, and the drawable is redrawn on the UI thread.
 */
package com.eldalix.android.babymonitor3g.ui.views

import android.animation.ValueAnimator

import org.jetbrains.anko.runOnUiThread

class StartProgressAnimationListener(
	private val view: CircularTimedProgressView,
	timeA: Long,
	timeB: Long
) : ValueAnimator.AnimatorUpdateListener {

	override fun onAnimationUpdate(animation: ValueAnimator) {
		view.context.runOnUiThread {
			view.progressDrawable.apply {
				// The fraction is scaled to degrees, so 0.25 becomes a 90° sweep and 1 becomes a
				// full ring.
				sweepAngle = (animation.animatedValue as Float) * 360
				invalidateSelf()
			}
		}
	}
}
