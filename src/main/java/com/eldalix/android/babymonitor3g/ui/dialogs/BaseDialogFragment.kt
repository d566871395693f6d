/*
 * Shared base for WebViewFragment and AbstractDialogFragment. It swaps in a custom animation for a
 * single animation resource, clears a retained dialog's dismiss message before its view is
 * destroyed, and calls the onDestroyCleanup hook after super.onDestroyView. Each created view is
 * reported to Firebase Analytics as the current screen, named after the concrete subclass.
 */
package com.eldalix.android.babymonitor3g.ui.dialogs

import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.createSlideAnimation
import android.view.View
import android.view.animation.Animation
import com.google.firebase.analytics.FirebaseAnalytics
import com.eldalix.android.babymonitor3g.R

/**
 * Base class for dialog fragments: slide-in animation, dismissal handling
 * of retained instances and screen tracking
 */

open class BaseDialogFragment : androidx.fragment.app.DialogFragment() {

    open fun onDestroyCleanup() {

    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // Only slide_in_bottom gets the custom slide animation; every other resource falls back to
        // the default handling.
        return if (nextAnim == R.anim.slide_in_bottom) {
            createSlideAnimation(this, enter, nextAnim)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    override fun onDestroyView() {
        // With a retained instance, clearing the dismiss message stops the dialog's dismiss
        // callback from firing while the view is torn down on a configuration change.
        if (retainInstance) {
            dialog?.setDismissMessage(null)
        }
        super.onDestroyView()
        onDestroyCleanup()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val analytics = FirebaseAnalytics.getInstance(context!!)
        // The screen name is the runtime class's simple name, for example "WebViewFragment", not
        // BaseDialogFragment.
        analytics.setCurrentScreen(activity!!, this::class.java.simpleName, null)
    }
}
