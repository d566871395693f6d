/*
 * A view that draws a ring filling clockwise from the top, as a countdown timed against a known
 * total length. The ring is the view's background drawable, which draws with the view's own paint,
 * so setColor changes the ring on its next draw. startProgressAnimation runs a linear
 * ValueAnimator from the elapsed fraction to 1. A StartProgressAnimationListener turns each
 * animated value into the drawable's sweep angle.
 */
package com.eldalix.android.babymonitor3g.ui.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import androidx.annotation.ColorInt

import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.toDps

class CircularTimedProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, defStyleRes: Int = 0
) : View(context, attrs, defStyle, defStyleRes) {

    val progressDrawable: ProgressDrawable
    var animator: ValueAnimator? = null

    private val paint = Paint()

    init {
        // The rect is inset by half of the 4dp stroke. Because the stroke is centred on the arc,
        // its outer edge then stays inside the square of zoom_command_circle_button_size.
        val strokeWidth = 2f.toDps()
        val liveCenterSize = context.resources.getDimensionPixelSize(R.dimen.zoom_command_circle_button_size)
        progressDrawable = ProgressDrawable(
            RectF(strokeWidth, strokeWidth, liveCenterSize - strokeWidth, liveCenterSize - strokeWidth)
        )
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 4f.toDps()
        paint.strokeCap = Paint.Cap.ROUND
        setBackground(progressDrawable)
    }

    fun setColor(@ColorInt color: Int) {
        paint.color = color
    }

    /** Sweeps the ring from position to max (milliseconds) in real time. */
    fun startProgressAnimation(max: Long, position: Long) {
        // Cancels any running sweep so that two animators never write the same sweep angle.
        animator?.cancel()
        // Starts from the elapsed fraction. For example, max 10000 and position 2500 animates 0.25
        // to 1 over 7500 ms, which is a sweep from 90° to 360°.
        animator = ValueAnimator.ofFloat(position.toFloat() / max, 1f).apply {
            // A position past max gives duration 0 instead of a negative duration, which
            // ValueAnimator rejects.
            duration = (max - position).coerceAtLeast(0)
            interpolator = LinearInterpolator()
            addUpdateListener(StartProgressAnimationListener(this@CircularTimedProgressView, max, position))
            start()
        }
    }

    inner class ProgressDrawable(val rect: RectF): Drawable() {

        /**
         * Canvas angles start at 3 o'clock and run clockwise, so 270° starts the arc at 12
         * o'clock.
         */
        val startAngle = 270f
        var sweepAngle = 0f

        /**
         * Alpha and colour filter are ignored; the colour comes only from the shared paint.
         */
        override fun setAlpha(alpha: Int) {}

        override fun getOpacity() = PixelFormat.TRANSLUCENT

        override fun setColorFilter(cf: ColorFilter?) {}

        override fun draw(canvas: Canvas) {
            canvas.drawArc(rect, startAngle, sweepAngle, false, paint)
        }

    }
}
