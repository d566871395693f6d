/*
 * Counterpart of the base fragment for settings screens built on PreferenceFragmentCompat: same
 * slide-animation hook, orientation rule applied before the view is created, and clearing of
 * translucent status and navigation bars with a window recolour once the view exists. It sets no
 * background and reports nothing to analytics, and calls the open releaseResources hook after
 * every view destruction.
 */
package com.eldalix.android.babymonitor3g.ui.base_fragment

import android.content.pm.ActivityInfo
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.createSlideAnimation
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import androidx.preference.PreferenceFragmentCompat
import com.eldalix.android.babymonitor3g.R

abstract class BasePreferenceFragment : PreferenceFragmentCompat() {

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return when(nextAnim) {
            R.anim.slide_in_bottom -> createSlideAnimation(this, enter, nextAnim)
            else -> super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The false default leaves orientation UNSPECIFIED, undoing a portrait lock set by a
        // previous screen.
        activity?.requestedOrientation = if (isPortraitOnly())
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Skipped while detached; inside the block, window belongs to the host activity.
        activity?.run {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            setWindowColor(window, requireActivity())
        }

        super.onViewCreated(view, savedInstanceState)
    }

    open fun isPortraitOnly(): Boolean = false

    open fun releaseResources() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }
}
