/*
 * Supplies a data-free placeholder row in the loading layout, with view type 600, so the adapter
 * can show it alongside session rows.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R

class ActivityLogLoadingItem : AbstractItem<ActivityLogLoadingItem.ViewHolder>() {

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override val layoutRes: Int
        get() = R.layout.view_master_activity_log_loading_item

    override val type: Int
        get() = 600

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
