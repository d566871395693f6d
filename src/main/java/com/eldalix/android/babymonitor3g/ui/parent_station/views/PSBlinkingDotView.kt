/*
 * A compound view inflated from view_video_warning: a blinking dot plus a warning icon switched
 * between NORMAL and WARNING modes. Each mode switch clones the current constraints, changes only
 * the icon's visibility, and applies the result inside a delayed transition so the change
 * animates. showIcon can hide the icon while the logical mode stays WARNING, so turning it back on
 * shows the icon again. The isLandscape attribute re-pins the dot at construction and makes the
 * showIcon setter ignore assignments. The dot's blinking starts when the view is attached to a
 * window, except in the layout editor.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views

import android.animation.ValueAnimator
import android.content.Context
import com.eldalix.android.babymonitor3g.extensions.startBlinkingAnimation
import android.util.AttributeSet
import android.view.LayoutInflater

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.TransitionManager

import com.eldalix.android.babymonitor3g.R

import kotlinx.android.synthetic.main.view_video_warning.view.*

class PSBlinkingDotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    enum class Mode {
        NORMAL, WARNING
    }

    interface ClickListener {
        fun onWarningClick()
    }

    // Read once from the styleable in init and fixed for the view's lifetime.
    private val isLandscape: Boolean
    private var flashAnimator: ValueAnimator? = null

    var displayMode: Mode = Mode.NORMAL

    var clickListener: ClickListener? = null
    var showIcon: Boolean = true
        set(value) {
            // In landscape the field stays at its default of true, and the visibility is left
            // untouched.
            if (isLandscape) return
            field = value
            if (displayMode == Mode.WARNING) {
                when (value) {
                    true -> switchToWarningMode(true)
                    // switchToNormalMode ends by setting NORMAL, so WARNING is restored here. A
                    // later showIcon = true then finds WARNING and shows the icon again.
                    false -> { switchToNormalMode(true); displayMode = Mode.WARNING }
                }

            }
        }

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.view_video_warning, this, true)

        // The TypedArray is recycled right after the single attribute is read.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PSBlinkingDotView, defStyleAttr, defStyleRes)
        isLandscape = typedArray.getBoolean(R.styleable.PSBlinkingDotView_isLandscape, false)
        typedArray.recycle()

        if (isLandscape) {
            // In landscape, pin the flashing dot to the parent's start edge.
            ConstraintSet().run {
                clone(this@PSBlinkingDotView)
                clear(com.eldalix.android.barkio.R.id.ivFlashingDot, ConstraintSet.END)
                connect(com.eldalix.android.barkio.R.id.ivFlashingDot, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
                applyTo(this@PSBlinkingDotView)
                setConstraintSet(null)
            }
        }
    }

    // force skips the early-out check. displayMode becomes NORMAL whether or not the constraints
    // changed.
    fun switchToNormalMode(force: Boolean) {
        if (displayMode != Mode.NORMAL || force) {
            ConstraintSet().run {
                clone(this@PSBlinkingDotView)

                setVisibility(R.id.ivWarning, ConstraintSet.INVISIBLE)

                // This must come before applyTo so the visibility change is captured and animated.
                // A null transition uses the default transition.
                TransitionManager.beginDelayedTransition(this@PSBlinkingDotView, null)

                applyTo(this@PSBlinkingDotView)

                setConstraintSet(null)
            }
        }
        displayMode = Mode.NORMAL
    }

    fun switchToWarningMode(force: Boolean) {
        // When showIcon is false, the icon is not shown, but the mode is still recorded as WARNING
        // below.
        if ((displayMode != Mode.WARNING || force) && showIcon) {
            ConstraintSet().run {
                clone(this@PSBlinkingDotView)

                setVisibility(R.id.ivWarning, ConstraintSet.VISIBLE)

                TransitionManager.beginDelayedTransition(this@PSBlinkingDotView, null)

                applyTo(this@PSBlinkingDotView)

                setConstraintSet(null)
            }
        }
        displayMode = Mode.WARNING
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // isInEditMode is true in the layout editor, where the animation is not started.
        if (!isInEditMode) {
            ivFlashingDot.startBlinkingAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        flashAnimator?.let { it.end() }
        flashAnimator = null

        super.onDetachedFromWindow()
    }

}
