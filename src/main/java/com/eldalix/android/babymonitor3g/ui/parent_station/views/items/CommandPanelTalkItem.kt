/*
 * Draws the push-to-talk button and animates its four amplitude bars. updateVolume starts a
 * ValueAnimator from the last shown volume to the new one. The update listener writes each frame
 * into volume and into the bars of the holder kept by bindView, and the end listener clears
 * volumeAnimator. The bars are visible only while the item is selected.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.items

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.views.PushToTalkAmplitudeView
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

class CommandPanelTalkItem(context: Context, displayMode: PSDisplayMode):
    CommandPanelSimpleButtonItem(2, context, displayMode) {

    override val layoutRes = R.layout.view_command_panel_talk_item

    override fun getViewHolder(v: View) = ViewHolder(v)

    class ViewHolder(itemView: View): CommandPanelSimpleButtonItem.ViewHolder(itemView) {

        val amplitudesLayout: ConstraintLayout = itemView.findViewById(R.id.layoutAmplitudes)
        val amplitudeView1: PushToTalkAmplitudeView = itemView.findViewById(R.id.viewAmplitude1)
        val amplitudeView2: PushToTalkAmplitudeView = itemView.findViewById(R.id.viewAmplitude2)
        val amplitudeView3: PushToTalkAmplitudeView = itemView.findViewById(R.id.viewAmplitude3)
        val amplitudeView4: PushToTalkAmplitudeView = itemView.findViewById(R.id.viewAmplitude4)

    }

    /**
     * Last value drawn on the bars and the start of the next animation; e.g. if a call for 0.5
     * arrives while a 0.2 to 0.8 animation is at 0.4, the next one runs 0.4 to 0.5, with no jump.
     */
    var volume = 0f

    var viewHolder: ViewHolder? = null

    var volumeAnimator: ValueAnimator? = null

    /** Written from its caller (push-to-talk volume) and the two listeners: animates the bars from the last volume to the new one. */
    fun updateVolume(newVolume: Float) {
        // Cancelling first keeps a single animator writing volume; the cancel also runs the end
        // listener, which nulls the field before the new animator is stored.
        volumeAnimator?.cancel()
        volumeAnimator = ValueAnimator.ofFloat(volume, newVolume).apply {
            addUpdateListener(CommandPanelTalkItemVolumeUpdateListener(this, this@CommandPanelTalkItem))
            addListener(CommandPanelTalkItemAnimationEndListener(this@CommandPanelTalkItem))
            start()
        }
    }

    override fun bindView(holder: CommandPanelSimpleButtonItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        if (holder is ViewHolder) {
            if (displayMode == PSDisplayMode.VIDEO) {
                holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                holder.amplitudesLayout.elevation = 0f
            } else {
                holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_base))
                holder.amplitudesLayout.elevation = AndroidUtils.dpToPx(4f).toFloat()
            }

            if (isSelected) {
                holder.amplitudesLayout.visibility = View.VISIBLE
            } else {
                holder.amplitudesLayout.visibility = View.GONE
            }
            // Kept so the volume listener can reach the bars after the bind returns.
            this.viewHolder = holder
        }
    }

    companion object {

    }

}
