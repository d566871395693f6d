package com.eldalix.android.babymonitor3g.view

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import kotlin.jvm.internal.Ref

/**
 * This layout listener will try to determine whether keyboard is being shown by looking at
 * screen height changes.
 *
 * @property activityView view whose window's visible frame is measured
 * @property visibleFrame actual visible area of screen
 * @property isKeyboardShown flag to indicate whether keyboard was shown or not
 * @property showListener callback for keyboard detection
 */
class KeyboardLayoutListener(
    private val activityView: View,
    private val visibleFrame: Rect,
    private val isKeyboardShown: Ref.BooleanRef,
    private val showListener: OnSoftKeyboardShowListener
) : ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Called on every layout pass, so callbacks fire only when the shared isKeyboardShown flag
     * changes.
     */
    override fun onGlobalLayout() {
        activityView.getWindowVisibleDisplayFrame(visibleFrame)
        val screenHeight = activityView.rootView.height
        // The visible frame shrinks while the keyboard is shown.
        val keyboardHeight = screenHeight - visibleFrame.height()
        // A root of 1920 px with a visible height of 1100 gives 820 > 640, which counts as open;
        // smaller gaps, such as system bars alone, count as closed.
        if (keyboardHeight > screenHeight / 3) {
            // keyboard is opened
            if (!isKeyboardShown.element) {
                // The shown callback waits 10 ms, while the hidden callback fires at once.
                activityView.postDelayed({
                    showListener.onKeyboardShown()
                }, 10)
            }
            // The flag is set before the delayed callback runs, so layouts within those 10 ms do
            // not post it again.
            isKeyboardShown.element = true
        } else {
            // keyboard is closed
            if (isKeyboardShown.element) {
                showListener.onKeyboardHidden()
                isKeyboardShown.element = false
            }
        }
    }
}
