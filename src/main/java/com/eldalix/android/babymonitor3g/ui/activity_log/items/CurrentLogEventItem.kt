/*
 * Shows the live state of a monitoring session as a list row. An AWAKE event gets a warning tint
 * and the noisy icon, and any other event type gets the primary tint and the sleep icon. The
 * caption names the session's avatar when there is one. Callers change event and then call
 * updateStateViews, and they pass the elapsed time to updateDuration. Both methods do nothing
 * while no view is bound. The guideline follows the offset that BaseLogItem caches, so this row
 * lines up with the timeline rows.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AbstractActivityLogSessionModel
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.app.types.ActivityLogEventType
import com.eldalix.ttm.backend.app.types.Sex

class CurrentLogEventItem(
    var event: GeneralActivityLogEventModel,
    private val session: AbstractActivityLogSessionModel
) : AbstractItem<CurrentLogEventItem.ViewHolder>() {

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override val layoutRes: Int
        get() = R.layout.view_activity_log_current_item

    override val type: Int
        get() = 500

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var itemView: View? = null
    /**
     * The value -1 differs from the cache's initial 0, so the first updateDuration after a bind
     * always applies the shared offset.
     */
    private var guidelineBegin = -1

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        itemView = holder.itemView

        updateStateViews()
        // The duration label shows zero after each bind until the caller supplies the elapsed
        // time.
        updateDuration(0)
    }

    fun updateDuration(time: Long) {
        itemView?.findViewById<TextView>(R.id.tvDuration)
            ?.text = TimeUtilities.formatPrettyDuration(time, true)

        itemView?.let {
            // The guideline is set only when the shared offset has changed, so repeated duration
            // updates don't reset it each time.
            if (guidelineBegin != BaseLogItem.cachedTimeWidth) {
                guidelineBegin = BaseLogItem.cachedTimeWidth
                it.findViewById<Guideline>(R.id.guideline)
                    .setGuidelineBegin(guidelineBegin)
            }
        }
    }

    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        itemView = null
        // Resetting here makes the next bind apply the offset to whichever view it receives.
        guidelineBegin = -1
    }

    fun updateStateViews() {
        if (event.type == ActivityLogEventType.AWAKE) {
            itemView?.findViewById<View>(R.id.viewIconBackground)
                ?.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    MyApp.getAppContext(),
                    R.color.warning_light
                )
            )

            itemView?.findViewById<ImageView>(R.id.ivIcon)
                ?.setImageResource(R.drawable.ic_log_noisy)


            itemView?.findViewById<TextView>(R.id.tvCurrentState)?.let {
                val avatar = session.avatar
                // With no avatar, a generic phrase is used. With an avatar, MALE picks the male
                // string and every other sex picks the female one, and the name is filled in
                // either way.
                val text: String = if (avatar == null) {
                    MyApp.getAppContext().getString(R.string.ps_is_awake)
                } else {
                    if (avatar.sex === Sex.MALE) {
                        MyApp.getAppContext()
                            .getString(R.string.ps_male_is_awake, avatar.name)
                    } else {
                        MyApp.getAppContext().getString(
                            R.string.ps_female_is_awake,
                            avatar.name
                        )
                    }
                }

                it.text = text
            }
        } else {
            itemView?.findViewById<View>(R.id.viewIconBackground)
                ?.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    MyApp.getAppContext(),
                    R.color.primary_light
                )
            )

            itemView?.findViewById<ImageView>(R.id.ivIcon)
                ?.setImageResource(R.drawable.ic_log_sleep)

            itemView?.findViewById<TextView>(R.id.tvCurrentState)?.let {
                val avatar = session.avatar
                val text: String = if (avatar == null) {
                    MyApp.getAppContext().getString(R.string.ps_is_sleeping)
                } else {
                    if (avatar.sex === Sex.MALE) {
                        MyApp.getAppContext()
                            .getString(R.string.ps_male_is_sleeping, avatar.name)
                    } else {
                        MyApp.getAppContext().getString(
                            R.string.ps_female_is_sleeping,
                            avatar.name
                        )
                    }
                }
                it.text = text
            }
        }
    }
}
