/*
 * A FastAdapter list item that shows one CommandColor as a round floating action button. bindView
 * tints the button with the color's resource and uses the enum name as its accessibility label. It
 * draws a check mark only when the adapter marks the item selected. Its ViewHolder looks up the
 * button and layout once for each inflated view.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command

import com.eldalix.android.babymonitor3g.extensions.colorRes
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.tasks.commands.CommandColor

class CommandColorItem(var commandColor: CommandColor) :
    AbstractItem<CommandColorItem.ViewHolder>() {

    // The identifier is derived from the color and cannot be changed
    override var identifier: Long
        get() = commandColor.ordinal.toLong()
        set(identifier) {
        }

    override val layoutRes: Int = R.layout.item_command_color

    override val type: Int = R.id.fastadapter_paired_devices_item_id

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.button.backgroundTintList = ContextCompat.getColorStateList(
            MyApp.appContext,
            commandColor.colorRes()
        )

        holder.button.contentDescription = commandColor.name

        // The image is cleared in the unselected case because holders are recycled, so a holder
        // that last showed a selected color would otherwise keep its check mark.
        if (isSelected)
            holder.button.setImageDrawable(
                MyApp.appContext.getDrawable(R.drawable.button_check_enabled)
            )
        else
            holder.button.setImageDrawable(null)
    }

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var button: FloatingActionButton = view.findViewById(R.id.commandColor)
        var layout: ViewGroup = view.findViewById(R.id.itemLayout)
    }
}
