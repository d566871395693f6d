/*
 * Base list item for every command panel button, built on FastAdapter's AbstractItem: type is the
 * adapter's view type, layoutRes and getViewHolder supply the view, and bindView draws it. The
 * base bind colours the label for the display mode and fully draws only types 3 (manage) and 4
 * (command). Subclasses call it first and then paint their own parts over it.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.items

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode

open class CommandPanelSimpleButtonItem(override val type: Int,
                                   val context: Context, val displayMode: PSDisplayMode):
    AbstractItem<CommandPanelSimpleButtonItem.ViewHolder>() {

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        // Video mode uses white label text, every other mode dark text; this runs for all types.
        if (displayMode == PSDisplayMode.VIDEO) {
            holder.label?.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.label?.setTextColor(ContextCompat.getColor(context, R.color.black_54))
        }

        // Types without a branch here, such as 1, 2 and 5 from the subclasses, get only the label
        // colour and leave background and icon to the subclass.
        when (type) {
            3 -> {
                holder.icon?.setImageResource(R.drawable.ic_more_horizontal)
                if (displayMode == PSDisplayMode.VIDEO) {
                    holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                    holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.white))
                } else {
                    holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_translucent_background))
                    holder.icon.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.black_54))
                }
                holder.label?.text = context.getString(R.string.button_manage)
            }
            4 -> {
                if (displayMode == PSDisplayMode.VIDEO) {
                    holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.ps_button_video_background))
                } else {
                    holder.background.backgroundTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.primary_base))
                }

                holder.label?.text = context.getString(R.string.button_command)
                holder.icon.setImageResource(R.drawable.ic_action_command)
            }
        }
    }

    override val layoutRes = R.layout.view_command_panel_simple_button_item

    override fun getViewHolder(v: View) = ViewHolder(v)

    /**
     * Looks up the three views shared by all button layouts; any layout used with it must contain
     * these ids, as a missing one fails when the holder is built.
     */
    open class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val background: View = itemView.findViewById(R.id.viewItemBackground)
        val icon: ImageView = itemView.findViewById(R.id.ivCommandIcon)
        val label: TextView = itemView.findViewById(R.id.tvCommandName)

    }

}
