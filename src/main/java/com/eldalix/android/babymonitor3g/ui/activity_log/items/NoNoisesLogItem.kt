/*
 * A static FastAdapter row with its own layout and type code 700; it carries no data and overrides
 * no binding, so the inflated layout is shown as it is.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R

class NoNoisesLogItem : AbstractItem<NoNoisesLogItem.ViewHolder>() {

    override val layoutRes: Int
        get() = R.layout.view_activity_log_no_noises_item

    override val type: Int
        get() = 700

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
