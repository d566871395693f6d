/*
 * Supplies a FastAdapter list row for one paired XMPP device. The item wraps the device, and its
 * ViewHolder finds the row's views once. On each bind it fills in the device name, an icon chosen
 * from the device type, and whether the row is this device.
 */
package com.eldalix.android.babymonitor3g.ui.settings.device.items

import com.eldalix.android.babymonitor3g.extensions.iconRes
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.app.tasks.xmpp.XmppDevice

class PairedDeviceItem(
    val device: XmppDevice
) : AbstractItem<PairedDeviceItem.ViewHolder>() {

    override val type: Int
        get() = R.id.fastadapter_paired_devices_item_id

    override val layoutRes: Int
        get() = R.layout.fragment_paired_devices_list_row

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(itemView: View) : FastAdapter.ViewHolder<PairedDeviceItem>(itemView) {

        private val deviceIconView: ImageView = itemView.findViewById(R.id.deviceIcon)
        private val deviceNameView: TextView = itemView.findViewById(R.id.deviceName)
        private val myDeviceView: TextView = itemView.findViewById(R.id.myDevice)
        /**
         * Public, unlike the other views, so it can be reached from outside the holder.
         */
        val moreButton: ImageButton = itemView.findViewById(R.id.btnMore)


        override fun bindView(item: PairedDeviceItem, payloads: List<Any>) {
            deviceNameView.text = item.device.name

            // Both branches set both views because holders are recycled between rows. This device
            // shows the my-device label and hides the more button; other devices get the reverse.
            if(item.device.thisDevice) {
                myDeviceView.visibility = View.VISIBLE
                moreButton.visibility = View.GONE
            }
            else {
                myDeviceView.visibility = View.GONE
                moreButton.visibility = View.VISIBLE
            }

            val iconResId = item.device.deviceType.iconRes()
            deviceIconView.setImageResource(iconResId)
        }

        override fun unbindView(item: PairedDeviceItem) {
        }
    }
}
