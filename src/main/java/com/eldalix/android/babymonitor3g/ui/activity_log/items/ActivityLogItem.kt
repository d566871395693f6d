/*
 * Renders one finished monitoring session as a list row. The title is the session's start date as
 * relative text, capitalized, and the subtitle gives the clock start and end times and then the
 * duration.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogFinishedSessionModel

class ActivityLogItem(val session: ActivityLogFinishedSessionModel) : AbstractItem<ActivityLogItem.ViewHolder>() {

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override val layoutRes: Int
        get() = R.layout.view_master_activity_log_item

    /**
     * Type 12 keeps session rows apart from header rows (11) in the same adapter.
     */
    override val type: Int
        get() = 12

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val view = holder.itemView

        val startTimeString = TimeUtilities.formatClockTime(session.startDate.time)
        /**
         * The end time is derived by adding the duration to the start's epoch milliseconds, so the
         * duration is in milliseconds. For example, a 22:00 start with a duration of 5,400,000
         * gives 23:30.
         */
        val endTimeString = TimeUtilities.formatClockTime(
            session.startDate.time + session.duration
        )
        val durationString = TimeUtilities.formatPrettyAgo(session.duration, true)
        /**
         * Produces text in the form "start - end · duration".
         */
        val caption: String = startTimeString + " - " + endTimeString + " · " + durationString

        val tvTitle = view.findViewById<TextView>(R.id.tvTitle)
        val dateString = TimeUtilities.formatRelativeDate(session.startDate.time)
        tvTitle.text = dateString.capitalize()

        val tvSubtitle = view.findViewById<TextView>(R.id.tvSubtitle)
        tvSubtitle.text = caption

        /**
         * The selectable background is set only when the helper returns true; otherwise the
         * layout's own background is left in place.
         */
        if (AndroidUtils.shouldShowSelectableBackground()) {
            view.setBackgroundResource(R.drawable.bg_rounded_selectable_item)
        }
    }

}
