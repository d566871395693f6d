/*
 * Builds the row for a finished activity-log session, showing the device name, the total duration,
 * and the avatar's name and picture when the session has one. It is a FastAdapter item with its
 * own layout and type code 701, and it binds directly from the session model each time a view is
 * bound.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import com.eldalix.android.babymonitor3g.extensions.imageResource
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogFinishedSessionModel

import de.hdodenhof.circleimageview.CircleImageView

class LogSummaryItem(val session: ActivityLogFinishedSessionModel) :
    AbstractItem<LogSummaryItem.ViewHolder>() {

    override val layoutRes: Int
        get() = R.layout.view_activity_log_summary_item

    override val type: Int
        get() = 701

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val v = holder.itemView
        v.findViewById<TextView>(R.id.tvDeviceName).text = session.deviceName

        v.findViewById<TextView>(R.id.tvLogTimeRange).apply {
            // The formatted duration is inserted into the localized total-time template.
            text =
                MyApp.appContext.getString(
                    R.string.activity_log_total_time_title,
                    TimeUtilities.formatPrettyAgo(session.duration, true),
                )
        }

        /**
         * Both branches set visibility explicitly because rows are recycled; without the else
         * branch, a view reused from a session with an avatar would keep showing that avatar.
         */
        if (session.avatar != null) {
            v.findViewById<TextView>(R.id.tvAvatarName).apply {
                text = session.avatar!!.name
                visibility = View.VISIBLE
            }
            // imageResource comes from an app extension on the avatar and loads itself into the
            // circular view once that view is made visible.
            val imageResource = session.avatar!!.imageResource()
            v.findViewById<CircleImageView>(R.id.ivAvatar).visibility = View.VISIBLE
            imageResource.loadImageInto(v.findViewById<CircleImageView>(R.id.ivAvatar))
        } else {
            v.findViewById<TextView>(R.id.tvAvatarName).apply {
                visibility = View.GONE
            }
            v.findViewById<CircleImageView>(R.id.ivAvatar).apply {
                visibility = View.GONE
            }
        }
    }
}
