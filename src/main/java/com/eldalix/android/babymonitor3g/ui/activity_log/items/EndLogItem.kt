/*
 * Marks the end of monitoring in the timeline. It reuses BaseLogItem's layout, guideline and
 * clock-time label, then sets the ended title, uses a black_08-tinted solid circle as the event
 * icon and hides the bottom divider.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.setPadding
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

class EndLogItem : BaseLogItem(false) {
    /**
     * View type 101 separates this row from other BaseLogItem subclasses that share the same
     * layout.
     */
    override val type: Int
        get() = 101

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val view = holder.itemView

        view.findViewById<TextView>(R.id.tvTitle).text = MyApp.getAppContext()
            .getString(R.string.monitoring_ended_title)

        view.findViewById<ImageView>(R.id.ivLogEvent).setImageResource(R.drawable.circle_solid_color)
        view.findViewById<ImageView>(R.id.ivLogEvent)
            .imageTintList = ColorStateList.valueOf(
            ContextCompat.getColor(
                MyApp.getAppContext(),
                R.color.black_08
            )
        )

        // 4 dp is converted to pixels and applied on every side, which shrinks the dot inside the
        // icon's bounds.
        view.findViewById<ImageView>(R.id.ivLogEvent).setPadding(
            AndroidUtils.dpToPx(4f)
        )

        view.findViewById<View>(R.id.dividerViewBottom).visibility = View.GONE
    }
}
