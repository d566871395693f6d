package com.eldalix.android.babymonitor3g.view

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Holds the global layout listener used to track the soft keyboard state.
 */
class SoftKeyboardStateHelper {
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener

    /**
     * The keyboard counts as shown while it covers more than a quarter of the window's root view.
     */
    fun addKeyboardChangeListener(activity: Activity, listener: OnSoftKeyboardShowListener) {
        val root = activity.window.decorView
        var shown = false
        layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect().also { root.getWindowVisibleDisplayFrame(it) }
            val nowShown = root.height - visible.height() > root.height / 4
            if (nowShown != shown) {
                shown = nowShown
                if (shown) listener.onKeyboardShown() else listener.onKeyboardHidden()
            }
        }
        root.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    fun removeKeyboardChangeListener(activity: Activity) {
        if (::layoutListener.isInitialized)
            activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
