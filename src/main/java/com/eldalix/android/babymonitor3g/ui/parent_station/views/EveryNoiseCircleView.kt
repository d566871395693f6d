/*
 * Draws a ring of radial lines whose lengths follow a rolling history of noise samples. Each
 * onDraw measures the wall time since the previous frame. Roughly every NOISE_SAMPLING_TIME ms it
 * pulls a value from newValueProvider, shifts it into a fixed list of DOTS entries, then draws one
 * line per entry around the centre. onDraw never requests another frame; redraws come from
 * outside, for example StartNoiseViewRunnable posting on noiseHandler. maxRadius and dotRadius
 * both start at 0, so every line collapses to the centre until they are set. The sample list is
 * kept across state saves through SavedState.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View

import androidx.core.content.ContextCompat

import com.eldalix.android.babymonitor3g.R

class EveryNoiseCircleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    companion object {
        val MAX_NOISE_DELAY = 3
        val NOISE_LINE_LENGTH = 2.8f
        val NOISE_SAMPLING_TIME = 141f

        val DOTS = 120
        val FULL_ROTATION_TIME = 17000
    }

    var maxRadius = 0f
    var dotRadius = 0f

    var lastFrameTime = 0L
    var cycleTime = 0L
    var sampleElapsed = 0L

    var newValueProvider: () -> Float = { 0f }

    var noiseRunnable: Runnable? = null
    var paused = false

    var noiseValues = arrayListOf<Float>()
    val paint = Paint()
    val noiseHandler = Handler()
    var displayMetrics: DisplayMetrics

    init {
        paint.apply {
            style = Paint.Style.FILL
            color = ContextCompat.getColor(getContext(), R.color.primary_base)
            isAntiAlias = true
        }

        displayMetrics = resources.displayMetrics

        // Pre-filling 120 zeros keeps the list at DOTS entries, so removeAt(0) in onDraw always
        // has an entry to drop.
        for (i in 0 until DOTS) {
            noiseValues.add(0f)
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // While paused, lastFrameTime is not updated. The first frame after resuming therefore
        // counts the whole paused interval as elapsed, yet takes only one sample.
        if (paused)
            return

        val now = System.currentTimeMillis()
        // The very first frame only records its timestamp; drawing starts from the second frame.
        if (lastFrameTime != 0L) {
            val elapsed = now - lastFrameTime
            cycleTime += elapsed
            sampleElapsed += elapsed

            if (cycleTime > FULL_ROTATION_TIME) {
                cycleTime -= FULL_ROTATION_TIME
            }

            // At most one sample is taken per frame, and the remainder carries over. With frames
            // 25 ms apart, sampleElapsed reaches 150 on the sixth frame, one sample is taken, and
            // 9 ms carries over.
            if (sampleElapsed > NOISE_SAMPLING_TIME) {
                val newValue = newValueProvider()

                // The provider's value scales the space between the centre and maxRadius less two
                // dot radii. For example, maxRadius 100, dotRadius 5 and a value of 0.5 give 45.
                val lineLength = (maxRadius - dotRadius * 2) * newValue

                // The oldest entry is dropped and the newest appended, so the list size stays at
                // DOTS.
                noiseValues.removeAt(0)
                noiseValues.add(lineLength)

                sampleElapsed -= NOISE_SAMPLING_TIME.toLong()
            }

            canvas.run {
                save()

                val cx = (width / 2f)
                val cy = (height / 2f)

                // For non-negative sampleElapsed the result lies in [0, 3). For example, 70 ms
                // gives 70/17000*360 ≈ 1.48, which the % leaves unchanged.
                val angle = ((sampleElapsed.toFloat() / FULL_ROTATION_TIME) * 360) % MAX_NOISE_DELAY

                noiseValues.let { dots ->
                    val dl = dots.size
                    dots.forEachIndexed { index, _ ->

                        val dotLength = (dots[((dl - 2 + index) % dl)]) * NOISE_LINE_LENGTH
                        // Entries are read with an offset of dl-2: dot 0 shows entry 118, dot 1
                        // shows entry 119 (the newest), and dot 2 shows entry 0. The start radius
                        // is dotRadius minus the scaled sample, floored at 0.
                        val dotLen = (dotRadius - dotLength).let { if (it < 0) 0f else it }

                        // Dots are spaced MAX_NOISE_DELAY degrees apart, and 120 × 3 covers 360
                        // degrees. theta is in radians, with x taken from sin and y from cos.
                        val theta = (((index * MAX_NOISE_DELAY) - angle) * Math.PI / 180.0f).toFloat().toDouble()

                        // The segment starts dotLen along theta and ends at dotLen - maxRadius.
                        // With dotLen 5 and maxRadius 100, the end point lies 95 units in the
                        // opposite direction.
                        canvas.drawLine((dotLen * Math.sin(theta) + cx).toFloat(),
                                (dotLen * Math.cos(theta) + cy).toFloat(),
                                ((dotLen - maxRadius) * Math.sin(theta) + cx).toFloat(),
                                ((dotLen - maxRadius) * Math.cos(theta) + cy).toFloat(), paint)
                    }
                }

                restore()
            }
        }

        lastFrameTime = now
    }

    /**
     * Any state that is not a SavedState goes to the superclass unchanged. A saved array replaces
     * the list entirely, so the list takes the saved array's length.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        if (state !is SavedState) {
            super.onRestoreInstanceState(state)
            return
        }

        super.onRestoreInstanceState(state.superState)

        state.noiseValues?.let { arr ->
            noiseValues.clear()
            arr.indices.forEach { index -> noiseValues.add(arr[index]) }
        }
    }

    /**
     * Saving copies the current samples into a FloatArray, filled index by index, for the parcel.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()!!
        val state = SavedState(superState)

        val values = FloatArray(noiseValues.size)
        noiseValues.mapIndexed({ index, value -> values[index] = value })

        state.noiseValues = values
        return state
    }

    class SavedState : View.BaseSavedState, Parcelable {

        var noiseValues: FloatArray? = null

        constructor(state: Parcelable) : super(state)

        /**
         * The array is read right after the super state, matching the order used in writeToParcel.
         */
        private constructor(parcel: Parcel) : super(parcel) {
            noiseValues = parcel.createFloatArray()
        }

        override fun writeToParcel(out: Parcel, flag: Int) {
            super.writeToParcel(out, flag)
            out.writeFloatArray(noiseValues)
        }


        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(parcel: Parcel) = SavedState(parcel)
                override fun newArray(size: Int) = arrayOfNulls<SavedState>(size)
            }
        }
    }
}
