/*
 * Draws the face button in the command panel, which inverts its colours when selected and can show
 * jumping dots in place of its label while loading. It shares the simple button layout, so its
 * holder adds only the dots view to the base lookups.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.items

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.views.JumpingDotsView

class CommandPanelFaceItem(context: Context, displayMode: PSDisplayMode):
    CommandPanelSimpleButtonItem(1, context, displayMode) {

    /**
     * Read only in bindView, so a change shows only after the item is bound again.
     */
    var isLoading = false

    override val layoutRes = R.layout.view_command_panel_simple_button_item

    override fun getViewHolder(v: View) = ViewHolder(v)

    class ViewHolder(itemView: View): CommandPanelSimpleButtonItem.ViewHolder(itemView) {

        val loadingDots: JumpingDotsView = itemView.findViewById(R.id.viewLoadingDots)
    }

    override fun bindView(holder: CommandPanelSimpleButtonItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))

        // Selected inverts the colours: a white background with a dark icon instead of a white
        // icon on the video button background.
        if (isSelected) {
            holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_54))
            holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
            holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
        }

        holder.label?.text = context.getString(R.string.button_face)
        holder.icon.setImageResource(R.drawable.ic_action_face)

        // The dots exist only in this item's holder type; a base holder gets the colours, text and
        // icon but no loading state.
        if (holder is ViewHolder) {
            holder.loadingDots.setDotTint(ContextCompat.getColor(context, R.color.white))
            if (isLoading) {
                holder.label.visibility = View.INVISIBLE
                holder.loadingDots.visibility = View.VISIBLE
                holder.loadingDots.animateDots()
            } else {
                holder.label.visibility = View.VISIBLE
                holder.loadingDots.visibility = View.INVISIBLE
            }
        }
    }

}
