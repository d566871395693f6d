/*
 * Shows a nine-slot pairing code entry: the inflated layout holds a hidden edit field, nine digit
 * labels and nine cursor views. Each text change in the field repaints every slot from scratch and
 * fills one slot per character. It then reports a full code to the listener and moves the blinking
 * cursor to the next empty slot through updateCursor. Text reaches the field only from code or the
 * keyboard, because touches on it are swallowed.
 */
package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.animation.ObjectAnimator
import android.text.Editable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import com.eldalix.android.babymonitor3g.R
import kotlinx.android.synthetic.main.view_enter_pairing_code.view.*
import org.jetbrains.anko.sdk15.coroutines.textChangedListener

class EnterPairingCodeView : ConstraintLayout {

    /**
     * Same field that setOnFullyEnteredListener sets; while it is null, a full code goes
     * unreported.
     */
    var mListener : OnTextFullyEntered? = null

    fun getEdiText() : AppCompatEditText {
        return etCode
    }
    fun getPairingCode() : String {
        return etCode.getText().toString()
    }

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context,attrs){
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context,attrs,defStyle) {
        initViews(context)
    }

    fun setOnFullyEnteredListener(listener: OnTextFullyEntered)
    {
        this.mListener = listener
    }

    private fun initViews(context: Context) {
        val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.view_enter_pairing_code,this,true)
        // In the layout preview only the inflated layout is shown, with no listeners or cursor
        // animation.
        if (isInEditMode) return
        // Touches on the hidden input field are swallowed
        etCode.setOnTouchListener { _: View, _: MotionEvent -> true }
        val numberViews = arrayListOf<TextView>(tvNumber1,tvNumber2,tvNumber3,tvNumber4,tvNumber5,tvNumber6,tvNumber7,tvNumber8,tvNumber9)
        val codeCursors = arrayListOf<View>(view1,view2,view3,view4,view5,view6,view7,view8,view9)
        // Starts with the first slot highlighted and blinking at once.
        updateCursor(0, codeCursors, true)
        etCode.textChangedListener {
            afterTextChanged { text: Editable? ->
                for (number in numberViews)
                    number.setText("")
                for (cursor in codeCursors)
                    cursor.visibility = View.VISIBLE
                for (i in 0..text.toString().length - 1) {
                    numberViews[i].setText(text.toString()[i].toString())
                    codeCursors[i].visibility = View.GONE
                }
                // Nine characters fill every slot, so the listener fires after any change that
                // leaves more than eight characters.
                if(text.toString().length > 8)
                {
                    mListener?.onTextFullyEntered()
                }
                // Example: after a third character the length is 3, so slots 0 to 2 show digits
                // and their cursors are gone, and cursor 3 starts blinking after a 500 ms delay.
                updateCursor(text.toString().length, codeCursors,false)
            }
        }
    }

    fun clearCode() {
        etCode.setText("")
    }
    /**
     * Resets every cursor to the plain background, stops any blink animator kept in its tag and
     * restores full alpha. If index is below nine, it gives that cursor the active background and
     * an endless alpha blink of 500 ms per half cycle. At index nine no cursor blinks.
     */
    private fun updateCursor(index : Int, views: ArrayList<View>, animate: Boolean) {
        for (view in views) {
            view.background = resources.getDrawable(R.drawable.background_enter_pairing_code_cursor_view, null)
            if (view.tag != null)
                (view.tag as ObjectAnimator).cancel()
            view.alpha = 1f
        }
        if (index<9)
        {
            views[index].background = resources.getDrawable(R.drawable.background_enter_pairing_code_cursor_view_active, null)
            val xAnimator = ObjectAnimator.ofFloat(views[index], "alpha", 0f)
            xAnimator.duration = 500L
            xAnimator.repeatCount = ObjectAnimator.INFINITE
            xAnimator.repeatMode = ObjectAnimator.REVERSE
            xAnimator.interpolator = AccelerateDecelerateInterpolator()
            xAnimator.startDelay = 0L
            views[index].tag = xAnimator
            // Only the first highlight blinks at once; later moves wait 500 ms before blinking.
            if (!animate)
                xAnimator.startDelay = 500L
            xAnimator.start()
        }
    }

    interface OnTextFullyEntered {
        fun onTextFullyEntered()
    }
}
