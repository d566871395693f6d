/*
 * View helpers for visibility, soft keyboard, fading and sizing. hide and invisible keep the
 * view's layout space while gone removes it; invisible also zeroes alpha, so show alone leaves
 * such a view transparent.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout

/**
 * Measures with EXACTLY specs and lays the view out at the origin, so it takes exactly width by
 * height.
 */
fun View.centerView(width: Int, height: Int) {
    this.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
    this.layout(0, 0, width, height)
}

fun View.show() {
    this.visibility = View.VISIBLE
}

fun View.hide() {
    this.visibility = View.INVISIBLE
}

fun View.gone() {
    this.visibility = View.GONE
}

fun View.showKeyboard() {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(this, 0)
}

fun View.hideKeyboard() {
    val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    if (imm.isAcceptingText) {
        imm.hideSoftInputFromWindow(windowToken, 0)
    }
}

/**
 * Fades alpha to 0 with the view's animator, then hides it whether the fade ends or is cancelled.
 */
fun View.animateInvisible() {
    this.animate().alpha(0f).setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator?) {}
        override fun onAnimationEnd(animation: Animator?) {
            this@animateInvisible.invisible()
        }

        override fun onAnimationCancel(animation: Animator?) {
            this@animateInvisible.invisible()
        }

        override fun onAnimationStart(animation: Animator?) {}
    })
}

fun View.invisible() {
    this.alpha = 0f
    this.visibility = View.INVISIBLE
}

/**
 * Degrees become radians; the size is the bounding box of the rotated rectangle, e.g. 90 gives cos
 * 0 and sin 1, so width and height swap. The parent's params must be FrameLayout.LayoutParams, or
 * the cast throws.
 */
fun View.setSize(width: Int, height: Int, rotation: Float) {

    val rotationInRadians = (rotation / 180.0) * Math.PI
    val cosRotation = Math.cos(rotationInRadians)
    val sinRotation = Math.sin(rotationInRadians)

    val lp = this.layoutParams as FrameLayout.LayoutParams
    lp.width = (width * cosRotation + height * sinRotation).toInt()
    lp.height = (height * cosRotation + width * sinRotation).toInt()
}
