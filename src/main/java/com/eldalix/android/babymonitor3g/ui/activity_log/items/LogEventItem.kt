/*
 * Shows one activity-log event as a list row: either a sleeping period, or an awake period whose
 * row carries a play icon. bindView uses the type code to choose the title and icon. It then
 * applies duration, timestamp and player state in that order, so each later step can override
 * visibility set by an earlier one. The flags playerActive and seeking are set by the owner and by
 * the seek bar, and they switch the row between its summary look and its player look. seekListener
 * passes the user's seek position out as a fraction.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log.items

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.Group

import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AbstractActivityLogSessionModel
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.app.types.ActivityLogEventType
import com.eldalix.ttm.backend.app.types.Sex

class LogEventItem(val event: GeneralActivityLogEventModel, val session: AbstractActivityLogSessionModel, isMonitoring: Boolean) :
    BaseLogItem(isMonitoring) {

    /**
     * Set from outside this class; when true, bindPlayer hides the title and duration, shows the
     * player group, and the share button is hidden.
     */
    var playerActive = false
    /**
     * True only while the user drags the seek bar thumb, so the player layout stays visible during
     * a drag even if playerActive is false.
     */
    var seeking = false
    var shareEnabled = false

    /**
     * AWAKE events map to 300 and every other event type maps to 200; bindView and bindPlayer both
     * branch on these codes.
     */
    override val type: Int get() {
        return if (event.type == ActivityLogEventType.AWAKE) {
            300
        } else  {
            200
        }
    }

    override fun bindView(holder: BaseLogItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)
        val v = holder.itemView

        when (type) {
            200 -> bindActivity(v)
            300 -> bindNoisy(v)
        }

        // Must run before bindPlayer, which may hide tvDuration again when the player is shown.
        bindDuration(v)
        bindTimestamp()
        itemView?.let { bindPlayer(it) }

        val btnShare = v.findViewById<ImageButton>(R.id.btnShare)
        // Share is offered only when it is enabled and the player is closed.
        btnShare.visibility = if (shareEnabled && !playerActive) {
            View.VISIBLE
        } else {
            View.GONE
        }


        // A new listener replaces the previous one on every bind, so a recycled view reports to
        // this item and not to the item it showed before.
        v.findViewById<AppCompatSeekBar>(R.id.playerSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                seeking = false
                // Turns the position into a fraction of the bar, e.g. progress 30 of max 100 gives
                // 0.3, so the receiver does not need to know the bar's scale.
                val progress: Float = seekBar.progress.toFloat() / seekBar.max
                seekListener?.invoke(progress)
            }
        })
    }

    private fun bindNoisy(v: View) {
        val sex = Sex.MALE

        // A null avatar gives the generic text. An avatar whose sex equals MALE gets the male
        // string, and any other value falls through to the female string; both include the
        // avatar's name.
        v.findViewById<TextView>(R.id.tvTitle).text = session.avatar.let {
            if (it == null) {
                MyApp.appContext.getString(R.string.avatar_was_awake)
            } else if (it.sex == sex) {
                MyApp.appContext.getString(R.string.avatar_male_was_awake, it.name)
            } else {
                MyApp.appContext.getString(R.string.avatar_female_was_awake, it.name)
            }
        }
        v.findViewById<ImageView>(R.id.ivLogEvent).setImageResource(R.drawable.ic_log_noisy)
        v.findViewById<ImageView>(R.id.ivPlayIcon).visibility = View.VISIBLE
    }

    private fun bindActivity(v: View) {
        val sex = Sex.MALE

        // Same three-way choice as bindNoisy, using the sleeping strings.
        v.findViewById<TextView>(R.id.tvTitle).text = session.avatar.let {
            if (it == null) {
                MyApp.appContext.getString(R.string.avatar_was_sleeping)
            } else if (it.sex == sex) {
                MyApp.appContext.getString(R.string.avatar_male_was_sleeping, it.name)
            } else {
                MyApp.appContext.getString(R.string.avatar_female_was_sleeping, it.name)
            }
        }
        v.findViewById<ImageView>(R.id.ivLogEvent).setImageResource(R.drawable.ic_log_sleep)
        // Sleeping rows hide the play icon; bindPlayer repeats this choice when the player is
        // closed.
        v.findViewById<ImageView>(R.id.ivPlayIcon).visibility = View.GONE
    }

    private fun bindPlayer(v: View) {
        if (playerActive || seeking) {
            v.findViewById<TextView>(R.id.tvTitle).visibility = View.INVISIBLE
            v.findViewById<TextView>(R.id.tvDuration).visibility = View.INVISIBLE
            v.findViewById<ImageView>(R.id.ivPlayIcon).visibility = View.INVISIBLE

            v.findViewById<Group>(R.id.groupDownload).visibility = View.INVISIBLE
            v.findViewById<Group>(R.id.groupPlayer).visibility = View.VISIBLE
        } else {
            v.findViewById<TextView>(R.id.tvTitle).visibility = View.VISIBLE
            v.findViewById<TextView>(R.id.tvDuration).visibility = View.VISIBLE
            if (type == 300) {
                v.findViewById<ImageView>(R.id.ivPlayIcon).visibility = View.VISIBLE
            } else {
                v.findViewById<ImageView>(R.id.ivPlayIcon).visibility = View.GONE
            }

            v.findViewById<Group>(R.id.groupPlayer).visibility = View.INVISIBLE
            v.findViewById<Group>(R.id.groupDownload).visibility = View.INVISIBLE
        }

    }

    private fun bindDuration(v: View) {
        v.findViewById<TextView>(R.id.tvDuration).apply {
            visibility = View.VISIBLE
            text = TimeUtilities.formatPrettyAgo(event.duration, true)
        }
    }

    private fun bindTimestamp() {
        // While monitoring, the row is stamped with the event's end time, otherwise with its
        // start; both are passed together with the session start date.
        if (monitoring) {
            setTimeWithOffset(session.startDate, event.endTime)
        } else {
            setTimeWithOffset(session.startDate, event.start)
        }
    }

    /**
     * Receives the seek fraction when a drag ends; if it is null, a drag only updates the seeking
     * flag.
     */
    var seekListener: ((progress: Float) -> Unit)? = null
}
