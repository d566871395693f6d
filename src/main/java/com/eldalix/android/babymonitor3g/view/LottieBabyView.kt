/*
 * Lottie animation view that reads gender, sleep and skin colour settings from XML attributes and,
 * in dog monitor builds, plays a sleeping loop by hand. The first draw while sleeping starts a
 * timer that steps the frame once per second on the UI thread. Leaving the sleep state or
 * detaching cancels the timer and resets the frame counter to -1.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.eldalix.android.babymonitor3g.BuildConfig
import com.eldalix.android.babymonitor3g.R
import java.util.Timer
import java.util.TimerTask
import org.jetbrains.anko.runOnUiThread

class LottieBabyView @JvmOverloads constructor(
    context: Context,
    attrs : AttributeSet? = null,
    defStyleAttr : Int = 0
) : LottieAnimationView(context,attrs,defStyleAttr) {

    /**
     * Index of the next step, from 0 to 3, or -1 while no timer is running.
     */
    private var frame = -1
    private var timer : Timer? = null
    private var isBoy : Boolean = false
    private var sleeping: Boolean = true
    private var skinColor = 20f

    init {
        // Missing attributes fall back to not a boy, sleeping, and skin colour 20.
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.LottieBabyView, defStyleAttr, 0)
        isBoy = attributes.getBoolean(R.styleable.LottieBabyView_isBoy, false)
        sleeping = attributes.getBoolean(R.styleable.LottieBabyView_isSleeping, true)
        skinColor = attributes.getFloat(R.styleable.LottieBabyView_skinColor,20f)

        attributes.recycle()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Resetting to -1 lets the next sleeping draw after reattaching start a new timer.
        frame = -1
        timer?.cancel()
        timer = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        if(BuildConfig.isDogMonitor){
            if(sleeping){
                if(frame < 0){
                    frame = 0

                    timer = Timer()

                    timer?.schedule(object : TimerTask(){
                        override fun run() {
                            context.runOnUiThread {
                                // Steps cycle through frames 0, 60, 120 and 180, then wrap back to
                                // 0.
                                setFrame(frame * 60)
                                if(++frame > 3) frame = 0
                            }
                        }
                    }, 0 , 1000)
                }
            } else if(frame >= 0){
                frame = -1
                timer?.cancel()
            }
        }
    }
}
