/*
 * Draws a horizontal strip of rounded vertical bars, one per value in amplitudes, each centred on
 * the view's midline with a height proportional to its value. startAmplitudeView sizes the list to
 * fill the width with zero bars. It then polls a listener on the view's own message queue,
 * dropping the oldest value and appending the newest so the strip scrolls left. drawEnabled gates
 * both drawing and polling, and clearing it stops the loop at its next tick. In the layout editor,
 * fixed sample values and pixel sizes are used instead.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

/**
 * Custom View that draws vertical lines with round endings.
 */
class AmplitudeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Width of each bar in pixels: 10 in editor preview, otherwise converted from 4 dp, like the
     * gap.
     */
    private val barWidth : Int
    private val barGap: Int
    private val cornerRadius: Float
    /**
     * Set by startAmplitudeView to the number of bars that covers the width; onDraw iterates
     * amplitudes itself and does not read this.
     */
    private var sampleCount: Int = 0
    var drawEnabled: Boolean = false

    private val barPaint = Paint()

    /**
     * Bar values, oldest first, each a fraction of half the view height, so 1 spans the full
     * height; startAmplitudeView replaces the whole list.
     */
    var amplitudes = ArrayList<Float>()

    interface OnNewValueListener {
        fun nextAmplitude(): Float
    }

    init {
        if (isInEditMode) {
            drawEnabled = true

            amplitudes.clear()

            amplitudes.add( 0.995117f)
            amplitudes.add( 0.995117f)
            amplitudes.add( 0.206947f)
            amplitudes.add( 0.206947f)
            amplitudes.add( 0.206947f)
            amplitudes.add( 0.475420f)
            amplitudes.add( 0.475420f)
            amplitudes.add( 0.754050f)
            amplitudes.add( 0.754050f)
            amplitudes.add( 0.754050f)
            amplitudes.add( 0.999512f)
            amplitudes.add( 0.999512f)
            amplitudes.add( 0.328074f)
            amplitudes.add( 0.328074f)
            amplitudes.add( 0.122074f)
            amplitudes.add( 0.122074f)
            amplitudes.add( 0.288680f)
            amplitudes.add( 0.288680f)
            amplitudes.add( 0.350890f)
            amplitudes.add( 0.350890f)
            amplitudes.add( 0.350890f)
            amplitudes.add( 0.701010f)
            amplitudes.add( 0.701010f)
            amplitudes.add( 0.963010f)
            amplitudes.add( 0.963010f)
            amplitudes.add( 0.963010f)
            amplitudes.add( 0.396954f)
            amplitudes.add( 0.6509598f)


            drawEnabled = true

            invalidate()

            barWidth = 10
            barGap = 10
            cornerRadius = 5f
            sampleCount = 50
        } else {
            barWidth = AndroidUtils.dpToPx(4f)
            barGap = AndroidUtils.dpToPx(4f)
            cornerRadius = AndroidUtils.dpToPx(2f).toFloat()
        }

        barPaint.style = Paint.Style.FILL

        val barColor = ResourcesCompat.getColor(context.resources, R.color.bs_voice_command_new_amplitudebars, null)

        barPaint.color = barColor
        barPaint.isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if(!drawEnabled) return

        val midpoint = (height / 2).toFloat()

        var left: Float
        var right : Float
        var top: Float
        var bottom: Float

        val rect = RectF()

        var i=0

        for (amplitude in amplitudes) {
            // Bars are laid out left to right with a stride of barWidth plus barGap, so bar i
            // starts at i times 8 dp on a device.
            left = ((barGap + barWidth) * i).toFloat()

            // Example: a height of 100 gives a midpoint of 50, and amplitude 0.4 yields top 30 and
            // bottom 70.
            top = (midpoint - amplitude * midpoint)
            bottom = (midpoint + amplitude * midpoint)
            right = left + barWidth

            rect.set(left, top, right, bottom)

            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, barPaint)
            i++
        }


    }

    /** Fills the width with empty bars, then pulls one value from the listener every 100 ms while drawEnabled. */
    fun startAmplitudeView(listener: OnNewValueListener) {
        // The extra bar covers a partial bar at the right edge; for example, a width of 100 px
        // with an 8 px stride gives 13 bars, and a width of 0 before layout gives one.
        sampleCount = width / (barWidth + barGap) + 1
        amplitudes = ArrayList(List(sampleCount) { 0f })
        drawEnabled = true
        // Polls on the view's own queue every 100 ms; returning without reposting when drawEnabled
        // is false ends the loop.
        post(object : Runnable {
            override fun run() {
                if (!drawEnabled) return
                setCurrentValues(floatArrayOf(listener.nextAmplitude()))
                invalidate()
                postDelayed(this, 100)
            }
        })
    }

    /**
     * Keeps amplitudes at a fixed length: each new value drops the oldest first, and only an empty
     * list grows by appending.
     */
    fun setCurrentValues(amplArray: FloatArray) {
        for (j in amplArray.indices) {
            if (amplitudes.size > 0) {
                amplitudes.removeAt(0)
            }
            amplitudes.add(amplArray[j])
        }
    }

}
