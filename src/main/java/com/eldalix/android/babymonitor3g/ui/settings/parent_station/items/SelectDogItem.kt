/*
 * A FastAdapter list row that shows one avatar's name and image, with a check mark only on the
 * chosen avatar. The item holds the avatar and a fixed selection flag, and the nested ViewHolder
 * reads both each time the row is bound. The row's identifier is the avatar's id, so the adapter
 * tracks rows by avatar.
 */
package com.eldalix.android.babymonitor3g.ui.settings.parent_station.items

import com.eldalix.android.babymonitor3g.extensions.imageResource
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R
import com.eldalix.ttm.backend.database.model.DbAvatar

class SelectDogItem(
    val avatar: DbAvatar,
    isSelectedAvatar: Boolean
): AbstractItem<SelectDogItem.ViewHolder>() {
    /**
     * Fixed when the item is built, so showing a different selection needs new items.
     */
    private val selected = isSelectedAvatar

    class ViewHolder(view: View) : FastAdapter.ViewHolder<SelectDogItem>(view) {

        private val avatarImage = view.findViewById<ImageView>(com.eldalix.android.barkio.R.id.avatarImage)
        private val avatarName = view.findViewById<TextView>(com.eldalix.android.barkio.R.id.avatarName)

        private val checkbox = view.findViewById<ImageView>(R.id.imgCheckbox)

        override fun bindView(item: SelectDogItem, payloads: List<Any>) {

            avatarName.text = item.avatar.name

            item.avatar.imageResource().loadImageInto(avatarImage)

            // GONE rather than INVISIBLE, so an unselected row keeps no space for the check mark.
            checkbox.visibility = if (item.selected) View.VISIBLE else View.GONE
        }

        override fun unbindView(item: SelectDogItem) {
        }

    }

    /**
     * Always the avatar's id; writes are ignored, so the adapter cannot assign its own identifier.
     */
    override var identifier: Long
        get() = avatar.id
        set(value) {}

    /**
     * FastAdapter uses this type value to decide which rows can share recycled views.
     */
    override val type: Int
        get() = R.id.fastadapter_paired_devices_item_id

    override val layoutRes: Int
        get() = R.layout.item_select_avatar

    override fun getViewHolder(v: View) = ViewHolder(v)
}
