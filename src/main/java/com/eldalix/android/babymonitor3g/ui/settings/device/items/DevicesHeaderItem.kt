/*
 * Supplies a FastAdapter list row that shows one header title: the item carries the text, and its
 * ViewHolder finds the title view once when created and writes the text into it on each bind.
 */
package com.eldalix.android.babymonitor3g.ui.settings.device.items

import android.view.View
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R

class DevicesHeaderItem(
    val headerTitle: String
) : AbstractItem<DevicesHeaderItem.ViewHolder>() {

    /**
     * This type id lets FastAdapter tell header rows apart from other item kinds in the same list.
     */
    override val type: Int
        get() = R.id.fastadapter_txt_header_manage_devices_my_devices

    override val layoutRes: Int
        get() = R.layout.fragment_paired_devices_list_header_my_devices

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<DevicesHeaderItem>(view) {

        private val titleView: TextView = view.findViewById(R.id.title)

        override fun bindView(item: DevicesHeaderItem, payloads: List<Any>) {
            titleView.text = item.headerTitle
        }

        override fun unbindView(item: DevicesHeaderItem) {
        }
    }
}
