/*
 * Provides a non-selectable FastAdapter row that shows one title string in the activity log header
 * layout.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R

class ActivityLogHeaderItem(val title: String) : AbstractItem<ActivityLogHeaderItem.ViewHolder>() {
    override val layoutRes = R.layout.view_master_activity_log_header
    /**
     * View type 11 keeps header rows apart from the other log rows (12, 500, 600, 101) so that
     * RecyclerView never gives them a holder with the wrong layout.
     */
    override val type = 11

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun bindView(viewHolder: ViewHolder, payloads: List<Any>) {
        super.bindView(viewHolder, payloads)

        val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.tvTitle)

        tvTitle.text = title
    }

    /**
     * The setter discards writes, so adapter selection can never mark a header as selected.
     */
    override var isSelectable: Boolean
        get() = false
        set(_) {}
}
