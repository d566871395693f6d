/*
 * Common base for the app's screens: when a fragment built on it creates its view, it applies that
 * screen's orientation rule, clears translucent status and navigation bars, recolours the window,
 * gives a root view without a background a white one, and reports the screen to Firebase Analytics
 * under its class's simple name. Subclasses adjust it through the open hooks isPortraitOnly and
 * releaseResources; releaseResources runs after every view destruction. The dialog-result and
 * back-press callbacks are empty defaults to override.
 */
package com.eldalix.android.babymonitor3g.ui.base_fragment

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.createSlideAnimation
import com.eldalix.android.babymonitor3g.extensions.setWindowColor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.helpers.BackButtonListener
import com.eldalix.android.babymonitor3g.ui.dialogs.AbstractDialogFragment

open class BaseFragment : Fragment, AbstractDialogFragment.FinishDialogListener, BackButtonListener {

    constructor(): super()
    /**
     * Passing a layout id lets the inherited onCreateView inflate that layout; the no-argument
     * form yields no view unless a subclass builds one.
     */
    constructor(contentLayoutId: Int): super(contentLayoutId)

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return when(nextAnim) {
            R.anim.slide_in_bottom -> createSlideAnimation(this, enter, nextAnim)
            else -> super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set before inflation; the false default gives UNSPECIFIED, which also lifts a portrait
        // lock left by an earlier screen.
        activity?.requestedOrientation = if (isPortraitOnly())
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        else
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.run {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            setWindowColor(window, requireActivity())
        }

        // Only a missing background is replaced, so a background set by the layout is kept.
        if (view.background == null) {
            view.background = ColorDrawable(ContextCompat.getColor(context!!, R.color.white))
        }
        super.onViewCreated(view, savedInstanceState)

        FirebaseAnalytics.getInstance(context!!).setCurrentScreen(activity!!, this::class.simpleName, null)
    }

    open fun isPortraitOnly(): Boolean = false

    override fun onDialogFinished(tag: String, result: Int) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    open fun releaseResources() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
        releaseResources()
    }
}
