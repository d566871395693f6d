/*
 * A FastAdapter list row that shows a text title with an optional icon. The adapter calls
 * getViewHolder to wrap an inflated item_my_account_row_item layout, then calls bindView to copy
 * the item's current title and drawable into the cached views. Both fields are mutable, so changes
 * show up at the next bind.
 */
package com.eldalix.android.babymonitor3g.ui.settings.account.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R

class MyAccountRowItem(
    var title: String,
    @DrawableRes var drawableResId: Int?
) : AbstractItem<MyAccountRowItem.ViewHolder>() {
    override val layoutRes: Int = R.layout.item_my_account_row_item

    /**
     * FastAdapter uses this number to tell view types apart, so it has to differ from the type of
     * any other item kind in the same adapter.
     */
    override val type: Int
        get() = com.eldalix.android.barkio.R.id.txtTitle

    /**
     * Holders are recycled, so every bind sets both the text and the icon. Otherwise a row could
     * keep values left over from an earlier item.
     */
    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        holder.titleView.text = title
        // A null drawableResId clears the icon view.
        drawableResId?.let(holder.iconView::setImageResource) ?: holder.iconView.setImageDrawable(null)
    }

    override fun getViewHolder(v: View) = ViewHolder(v)

    /**
     * Looks the views up once, when the holder is created, so binding does not search the view
     * tree again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView = view.findViewById<TextView>(com.eldalix.android.barkio.R.id.tvTitle)
        val iconView = view.findViewById<ImageView>(R.id.rowIcon)
    }

    companion object
}
