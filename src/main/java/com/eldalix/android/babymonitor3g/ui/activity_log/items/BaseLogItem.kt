/*
 * Serves as the shared base for timeline rows that show a time next to an event. Each item keeps
 * its time and the view it is currently bound to, so updateTime can refresh the label later. While
 * monitoring, the label is relative "ago" text; otherwise it is a clock time. On bind, a guideline
 * is placed past the widest expected time text, which is measured once per mode and cached in
 * companion fields shared by every instance and read by CurrentLogEventItem.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

abstract class BaseLogItem(val monitoring: Boolean) : AbstractItem<BaseLogItem.ViewHolder>() {

    constructor() : this(false)

    companion object {
        // Zero means not yet measured; the pixel offset applies to every bound row of the cached
        // mode.
        var cachedTimeWidth = 0
        var cachedMode = -1
    }

    private var time: Date = Date()
    var itemView: View? = null

    fun updateTime() {
        itemView?.let { view ->
            if (monitoring) {
                view.findViewById<TextView>(R.id.tvTime).text =
                    TimeUtilities.formatTimeAgo(time.time)
            } else {
                view.findViewById<TextView>(R.id.tvTime).text =
                    TimeUtilities.formatClockTime(time.time)
            }
        }
    }

    override val layoutRes: Int
        get() = R.layout.view_activity_log_item

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        /**
         * The reference is cleared only if it still points to this holder's view, so a newer
         * binding of this item to a different view is kept.
         */
        if (itemView === holder.itemView) {
            itemView = null
        }
    }

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        val view = holder.itemView
        itemView = view

        // Text for 59 minutes ago is taken as the widest relative label and is compared with the
        // "moment ago" string.
        val timePaddingMinutes = 59
        val mode = if (monitoring) 1 else 0
        // Measure the widest possible time text once per mode and cache the resulting guideline offset
        if (cachedTimeWidth == 0 || cachedMode != mode) {
            val tvTime = view.findViewById<TextView>(R.id.tvTime)

            val maxTimePaddingText = if (mode == 1) {
                val dateNow = TimeUtilities.formatTimeAgo(
                    System.currentTimeMillis() -
                            TimeUnit.MINUTES.toMillis(timePaddingMinutes.toLong())
                )
                val dateNowWidth = tvTime.paint.measureText(dateNow)
                val momentPaddingWidth = tvTime.paint.measureText(
                    MyApp.getAppContext().getString(R.string.moment_ago_title)
                )
                Math.max(dateNowWidth, momentPaddingWidth)
            } else {
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = System.currentTimeMillis()
                // 12:59 of today is measured as the widest clock text.
                calendar.set(Calendar.HOUR_OF_DAY, 12)
                calendar.set(Calendar.MINUTE, 59)

                val dateNow = TimeUtilities.formatClockTime(calendar.time.time)
                tvTime.paint.measureText(dateNow)
            }

            val layoutParams = tvTime.layoutParams as ViewGroup.MarginLayoutParams
            // The offset is start margin + text width + 1.5 × end margin. For example, margins of
            // 16 and 8 px with 100 px of text give 128 px.
            val params = layoutParams.marginStart + maxTimePaddingText + 1.5 * +layoutParams.marginEnd

            cachedTimeWidth = params.toInt()
            cachedMode = mode
        }
        val guideline: Guideline = view.findViewById(R.id.guideline)
        guideline.setGuidelineBegin(cachedTimeWidth)

        updateTime()
    }

    /**
     * The offset is added in milliseconds to the date's epoch time, so 60000 shifts it one minute
     * later; the label refreshes at once if a view is bound.
     */
    fun setTimeWithOffset(date: Date, offset: Long) {
        this@BaseLogItem.time = Date(date.time + offset)
        updateTime()
    }
}
