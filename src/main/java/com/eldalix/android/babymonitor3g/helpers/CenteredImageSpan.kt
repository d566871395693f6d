/*
 * Draws an ImageSpan drawable shifted vertically to sit centered on text lines, and reports the
 * text's own font metrics so the icon does not make the line taller.
 */
package com.eldalix.android.babymonitor3g.helpers

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

import java.lang.ref.WeakReference

class CenteredImageSpan(drawable: Drawable, private val lineHeight: Int) : ImageSpan(drawable) {

    /**
     * Held weakly, so the drawable can be collected and is then fetched again by resolveDrawable.
     */
    private var cachedDrawable : WeakReference<Drawable>?= null

    // cache to optimize
    private fun resolveDrawable(): Drawable {
        return cachedDrawable?.get() ?: run {
            val drawable = getDrawable()
            cachedDrawable = WeakReference(drawable)
            drawable!!
        }
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val drawable = resolveDrawable()

        canvas.save()

        val lineCenterY = lineHeight
        val spanCenterY = (drawable.intrinsicHeight - paint.fontMetricsInt.descent + paint.fontMetricsInt.ascent)/2f + (bottom - drawable.bounds.bottom)

        // When bottom equals the canvas height, only spanCenterY is used. For example, with
        // spanCenterY 60, lineHeight 50 and a metrics bottom of 14, any other line shifts by 60 -
        // 36/3 = 48.
        val yCorrection : Float = if (bottom == canvas.height) {
            spanCenterY
        } else {
            spanCenterY - ( lineCenterY - paint.fontMetricsInt.bottom) / 3f
        }

        val transY = yCorrection

        canvas.translate(x, transY)
        drawable.draw(canvas)
        canvas.restore()
    }

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val drawable = resolveDrawable()
        val rect = drawable.bounds
        fm?.let {
            it.ascent = paint.fontMetricsInt.ascent
            it.descent = paint.fontMetricsInt.descent
            it.top = paint.fontMetricsInt.top
            it.bottom = paint.fontMetricsInt.bottom
        }
        // The width is the drawable's right bound, so its bounds must be set before layout.
        return rect.right
    }
}
