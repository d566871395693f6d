/*
 * Keeps a fragment's view drawn above its siblings while a view animation runs.
 * createSlideAnimation passes enter as fixEnabled, so only entering fragments are lifted, to
 * translation Z 1. Nothing happens when the fragment has no view.
 */
package com.eldalix.android.babymonitor3g.extensions

import android.os.Handler
import android.view.animation.Animation
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment

/**
 * Lifts the fragment's view above its siblings while the animation runs
 * and restores the previous translation Z afterwards.
 */
class ZFixAnimationListener(
    private val fragment: Fragment,
    private val fixEnabled: Boolean,
    private val animation: Animation
) : Animation.AnimationListener {

    /**
     * Holds the view's translation Z from before the animation, so onAnimationEnd can restore it.
     */
    private var savedTranslationZ = 0f

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        if (fragment.view != null && fixEnabled) {
            // The restore runs 10 ms later on the calling thread's looper, and the view is read
            // again at that point, so a view destroyed in between is skipped.
            Handler().postDelayed({
                fragment.view?.let { ViewCompat.setTranslationZ(it, savedTranslationZ) }
            }, 10)
            // Detaches this listener, so later runs of the same Animation no longer call it.
            this.animation.setAnimationListener(null)
        }
    }

    override fun onAnimationStart(animation: Animation) {
        if (fragment.view != null && fixEnabled) {
            savedTranslationZ = ViewCompat.getTranslationZ(fragment.view!!)
            fragment.view!!.translationZ = 1f
        }
    }
}
