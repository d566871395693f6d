/*
 * Edit text for a pairing code that shows the soft keyboard when it is attached or its window
 * gains focus, and hides it when window focus is lost. While attached, an inner subscriber is
 * registered on BusProvider's EventBus and hides the keyboard on wizard steps 6 and 16. Pressing
 * back sends step 16 on that bus instead of the default handling, so the same subscriber then
 * hides the keyboard.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import com.eldalix.android.babymonitor3g.extensions.hideKeyboard
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import app.util.Utilities
import com.eldalix.android.babymonitor3g.BusProvider
import com.eldalix.android.babymonitor3g.otto.busevent.WizardEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class EditTextPairingCode : AppCompatEditText {

    fun showKeyboard() {
        // Focus is requested first because the soft input is only shown for a focused view; if
        // focus is refused, nothing is shown.
        this.requestFocus()
        val context = this.context
        if (context != null && hasFocus()) {
            val inputMethodManager = context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Registered on the bus in place of the view itself, one per instance.
     */
    val myObject = MyObject()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Skips bus registration and keyboard handling in the layout editor preview.
        if (isInEditMode) {
            return
        }
        // The check keeps a re-attached view from registering twice, which EventBus rejects.
        if (!BusProvider.bus.isRegistered(myObject)) BusProvider.bus.register(myObject)
        showKeyboard()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (BusProvider.bus.isRegistered(myObject)) BusProvider.bus.unregister(myObject)
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        // Only the key-up is consumed here; the key-down still goes to the default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            Utilities.sendWizardEvent(16, BusProvider.bus)
            return true
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            showKeyboard()
        } else {
            context?.apply { hideKeyboard(this@EditTextPairingCode) }
        }
    }

    inner class MyObject {
        /**
         * MAIN delivery keeps keyboard changes on the UI thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        fun onWizardEvent(event: WizardEvent) {
            when (event.step) {
                6, 16 -> {
                    hideKeyboard(this@EditTextPairingCode)
                }
                else -> {
                }
            }
        }
    }

    companion object {

        /**
         * Hides the keyboard only when the view still has a context.
         */
        fun hideKeyboard(editText: EditTextPairingCode) {
            val context = editText.context
            if (context != null) {
                editText.hideKeyboard()
            }
        }
    }
}
