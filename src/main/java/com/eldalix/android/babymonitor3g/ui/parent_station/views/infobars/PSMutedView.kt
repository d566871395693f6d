/*
 * Muted indicator: a single text label, inflated from its own layout, whose text color, background
 * and leading icon follow the display mode. Only VIDEO gets the white text, video background and
 * video icon; NORMAL and NIGHT share the other branch.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.infobars

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.view.DisplayModeView
import kotlin.jvm.JvmOverloads

/**
 * The sub info bar creates this in code and adds or removes it as the muted state changes.
 */
class PSMutedView @JvmOverloads constructor(context: Context,
                                            attrs: AttributeSet? = null,
                                            defStyle: Int = 0,
                                            defStyleRes: Int = 0)
  : LinearLayout(context, null, defStyle, defStyleRes), DisplayModeView
{

  init {
    LayoutInflater.from(context).inflate(R.layout.view_ps_subinfobar_muted, this, true)
  }

  // Each branch sets all three properties, so switching modes in either direction fully replaces
  // the previous look instead of leaving parts of it behind.
  override fun setDisplayMode(displayMode: PSDisplayMode) {
    when (displayMode) {
      PSDisplayMode.VIDEO -> {
        // Passed as the left compound drawable, so the icon sits before the text; intrinsic bounds
        // keep the drawable at its own size.
        val mutedDrawableRight = AppCompatResources.getDrawable(context, R.drawable.ic_ps_infobar_muted_video)
        findViewById<AppCompatTextView>(R.id.tvMuted)
                .setTextColor(ContextCompat.getColor(context,R.color.white))
        findViewById<TextView>(R.id.tvMuted).background = context.getDrawable(R.drawable.ps_sub_infobar_background_video)
        findViewById<AppCompatTextView>(R.id.tvMuted)
                .setCompoundDrawablesWithIntrinsicBounds(mutedDrawableRight, null, null, null)
      }
      else -> {
        val mutedDrawableRight = AppCompatResources.getDrawable(context, R.drawable.ic_ps_infobar_muted)
        findViewById<AppCompatTextView>(R.id.tvMuted)
                .setTextColor(ContextCompat.getColor(context,R.color.black_54))
        findViewById<TextView>(R.id.tvMuted).background = context.getDrawable(R.drawable.ps_sub_infobar_background)
        findViewById<AppCompatTextView>(R.id.tvMuted)
                .setCompoundDrawablesWithIntrinsicBounds(mutedDrawableRight, null, null, null)
      }
    }
  }

}
