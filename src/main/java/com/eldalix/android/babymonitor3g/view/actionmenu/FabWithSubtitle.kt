/*
 * Stacks the views inflated from fab_with_subtitle vertically and sets the button and subtitle
 * through small setters. setActive records the state and tints the button's background with one of
 * two colors. setDisplayMode only recolors the subtitle, so the button keeps its tint when the
 * display mode changes.
 */
package com.eldalix.android.babymonitor3g.view.actionmenu

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.view.DisplayModeView
import kotlinx.android.synthetic.main.fab_with_subtitle.view.*

class FabWithSubtitle @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr, defStyleRes), DisplayModeView {

    // Holds the last value passed to setActive; the tint is set directly in setActive and is not
    // read back from this flag.
    var mIsActive = false

    init {
        LayoutInflater.from(context).inflate(R.layout.fab_with_subtitle, this, true)
        orientation = VERTICAL
    }

    fun setActive(active: Boolean) {
        mIsActive = active
        if (active) {
            button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.parent_station_primary))
        } else {
            button.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.button_action_menu_divider_background))
        }
    }

    // VIDEO gives a light subtitle color; any other mode falls back to black.
    override fun setDisplayMode(displayMode: PSDisplayMode) {
        if (displayMode == PSDisplayMode.VIDEO) {
            btnSubtitle.setTextColor(ContextCompat.getColor(context, R.color.white_70))
        } else {
            btnSubtitle.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
    }

    fun setIcon(icon: Int) {
        button.setImageResource(icon)
    }

    fun setSubtitle(subtitle: String) {
        btnSubtitle.text = subtitle
    }
}
