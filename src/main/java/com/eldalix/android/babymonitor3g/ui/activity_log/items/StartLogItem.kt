/*
 * Draws the row marking the start of monitoring in the activity log, using the BaseLogItem layout
 * with type code 100. bindView sets the fixed title, a tinted dot icon and the guideline offset,
 * then hides one of the two dividers according to the monitoring flag passed to the base class.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.setPadding

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.AndroidUtils

class StartLogItem(isMonitoring: Boolean = false) :
    BaseLogItem(isMonitoring) {
    override val type: Int get() {
        return 100
    }

    override fun bindView(holder: BaseLogItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val v = holder.itemView


        // Moves the guideline to cachedTimeWidth pixels from the start edge, the offset inherited
        // from BaseLogItem.
        v.findViewById<Guideline>(R.id.guideline).setGuidelineBegin(cachedTimeWidth)

        v.findViewById<TextView>(R.id.tvTitle).text = MyApp.appContext.getString(R.string.bs_monitoring_started)

        v.findViewById<ImageView>(R.id.ivLogEvent).setImageResource(R.drawable.circle_solid_color)
        v.findViewById<ImageView>(R.id.ivLogEvent).imageTintList = ColorStateList.valueOf(ContextCompat.getColor(MyApp.appContext, R.color.black_08))
        // dpToPx converts 4 dp into pixels for the current screen density, which shrinks the dot
        // inside its view.
        v.findViewById<ImageView>(R.id.ivLogEvent).setPadding(AndroidUtils.dpToPx(4f))

        // Only one divider is hidden on each bind: the bottom one while monitoring, the top one
        // otherwise.
        if (monitoring) {
            v.findViewById<View>(R.id.dividerViewBottom).visibility = View.GONE
        } else {
            v.findViewById<View>(R.id.dividerViewTop).visibility = View.GONE
        }
    }
}
