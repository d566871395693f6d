/*
 * A FastAdapter list item that shows one CommandIcon as a floating action button, with the icon's
 * drawable and label. bindView picks both tints from the selection state. The icon tint comes from
 * fixed color resources, and the background tint comes from the SelectedBackground instance passed
 * in. SelectedBackground's fields are mutable, so reassigning them changes every item built with
 * that instance the next time it binds.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command.items

import com.eldalix.android.babymonitor3g.extensions.drawable
import com.eldalix.android.babymonitor3g.extensions.label
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.tasks.commands.CommandIcon

class CommandIconItem(
        var commandIcon: CommandIcon,
        val selectedBackground: SelectedBackground) :
        AbstractItem<CommandIconItem.ViewHolder>() {

    // The identifier is derived from the icon and cannot be changed
    override var identifier: Long
        get() = commandIcon.ordinal.toLong()
        set(identifier) {
        }

    override val layoutRes: Int = R.layout.item_command_icon

    override val type: Int = R.id.fastadapter_paired_devices_item_id

    /**
     * Holds color resource ids rather than color values, since bindView passes them to
     * ContextCompat.getColorStateList.
     */
    class SelectedBackground {
        var selectedBackgroundColor = R.color.bs_voicecommand_blue
        var normalBackgroundColor = R.color.command_item_color_background_normal
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.button.setImageDrawable(commandIcon.drawable())
        holder.button.contentDescription = commandIcon.label()

        // Both branches set both tints, so a recycled holder never keeps the previous item's
        // selected look.
        if (isSelected) {
            holder.button.imageTintList = ContextCompat.getColorStateList(
                    MyApp.appContext,
                    R.color.command_item_color_selected)
            holder.button.backgroundTintList = ContextCompat.getColorStateList(
                    MyApp.appContext,
                    selectedBackground.selectedBackgroundColor)
        } else {
            holder.button.imageTintList = ContextCompat.getColorStateList(
                    MyApp.appContext,
                    R.color.command_item_color_normal)
            holder.button.backgroundTintList = ContextCompat.getColorStateList(
                    MyApp.appContext,
                    selectedBackground.normalBackgroundColor)
        }
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var button: FloatingActionButton = view.findViewById(R.id.commandIcon)
        var layout: ViewGroup = view.findViewById(R.id.itemLayout)
    }
}
