package com.eldalix.android.babymonitor3g.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.eldalix.android.babymonitor3g.R

/** The baby station's note that the call volume is too low to hear the parent; show() shows it for five seconds. */
class VolumeWarningPopup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val hide = Runnable { visibility = View.GONE }

    init {
        setText(R.string.volume_warning_message)
    }

    fun show() {
        visibility = View.VISIBLE
        removeCallbacks(hide)
        postDelayed(hide, 5000)
    }
}
