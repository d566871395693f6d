package com.eldalix.android.babymonitor3g.view

import android.view.ViewTreeObserver

/**
 * Holds the global layout listener used to track the soft keyboard state.
 */
class SoftKeyboardStateHelper {
    /**
     * Must be assigned before it is read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var layoutListener: ViewTreeObserver.OnGlobalLayoutListener
}
