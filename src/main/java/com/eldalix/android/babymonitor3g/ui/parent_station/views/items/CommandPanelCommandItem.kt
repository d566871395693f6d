/*
 * Renders a saved command as a panel button that turns into a playback control when selected.
 * bindView draws one of two things: the idle button (command colour, icon, name) or the playback
 * layout (tinted close button and progress ring, elapsed time). It keeps the bound holder in
 * viewHolder, through which updateTime and startProgressAnimation reach the views later.
 * playbackPosition is the state linking them: updateTime sets it, a selected bind reads it, and an
 * unselected bind resets it to zero.
 */
package com.eldalix.android.babymonitor3g.ui.parent_station.views.items

import org.jetbrains.anko.runOnUiThread
import android.content.Context
import android.content.res.ColorStateList
import com.eldalix.android.babymonitor3g.extensions.colorInt
import com.eldalix.android.babymonitor3g.extensions.drawable
import com.eldalix.android.babymonitor3g.extensions.label
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.ui.views.CircularTimedProgressView
import com.eldalix.android.babymonitor3g.ui.views.JumpingDotsView
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.database.model.DbCommand

class CommandPanelCommandItem(val command: DbCommand, context: Context, displayMode: PSDisplayMode):
    CommandPanelSimpleButtonItem(5, context, displayMode) {

    var playbackPosition: Long = 0

    /**
     * Holder from the latest bind, or null after its unbind; the time update and the progress
     * animation do nothing while it is null.
     */
    var viewHolder: ViewHolder? = null

    /** Written from its callers (the command player's progress): keeps the position and writes it into the label on the UI thread. */
    fun updateTime(time: Long) {
        playbackPosition = time
        context.runOnUiThread(CommandPanelCommandItemUpdateTime(this, time))
    }

    fun startProgressAnimation() {
        viewHolder?.progressView?.let {
            val max = command.audioDuration
            val position = playbackPosition
            it.startProgressAnimation(max, position)
        }
    }

    override fun bindView(holder: CommandPanelSimpleButtonItem.ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        if (holder is ViewHolder) {
            viewHolder = holder
            if (isSelected) {
                val color = command.getColor()
                val colorInt = color.colorInt()

                holder.playbackLayout.visibility = View.VISIBLE
                holder.closeButton.imageTintList = ColorStateList.valueOf(colorInt)
                holder.progressView.setColor(colorInt)
                holder.label.text = TimeUtilities.formatElapsedTime(playbackPosition)
                if (displayMode == PSDisplayMode.VIDEO) {
                    holder.playbackLayout.elevation = 0f
                    holder.loadingDots.setDotTint(ContextCompat.getColor(context, R.color.white))
                } else {
                    holder.playbackLayout.elevation = AndroidUtils.dpToPx(4f).toFloat()
                    holder.loadingDots.setDotTint(ContextCompat.getColor(context, R.color.black_54))
                }
                // A zero position means no progress has arrived yet, so the time label is hidden
                // behind animating dots; a positive one restarts the ring from the stored
                // position.
                if (playbackPosition > 0) {
                    startProgressAnimation()
                } else {
                    viewHolder?.let {
                        it.loadingDots.visibility = View.VISIBLE
                        it.label.visibility = View.INVISIBLE
                        it.loadingDots.animateDots()
                    }
                }
            } else {
                holder.playbackLayout.visibility = View.INVISIBLE
                holder.loadingDots.visibility = View.INVISIBLE
                holder.label.visibility = View.VISIBLE
                holder.background.backgroundTintList =
                    ColorStateList.valueOf(command.getColor().colorInt())
                holder.icon.setImageDrawable(command.icon.drawable())
                // A null or blank name falls back to the icon's label.
                holder.label.text = command.name?.takeIf { it.isNotBlank() } ?: command.icon.label()
                // Leaving the selected state discards the position and stops the ring at an empty
                // sweep, so the next selection starts again from the loading dots.
                playbackPosition = 0
                val viewProgress = holder.progressView
                viewProgress.animator?.cancel()
                viewProgress.progressDrawable.sweepAngle = 360 * 0f
                viewProgress.progressDrawable.invalidateSelf()
            }
        }
    }

    override fun unbindView(holder: CommandPanelSimpleButtonItem.ViewHolder) {
        super.unbindView(holder)
        // Clear the reference only if it still points at this holder, so an unbind for a holder
        // the item no longer uses keeps the current one.
        if (viewHolder === holder) {
            viewHolder = null
        }
    }

    override val layoutRes = R.layout.view_command_panel_command_item

    override fun getViewHolder(v: View) = ViewHolder(v)

    companion object {

    }

    /**
     * Adds the playback views; every id, including the base's three, must exist in the command
     * item layout, since the non-null fields fail when a lookup returns null.
     */
    class ViewHolder(itemView: View): CommandPanelSimpleButtonItem.ViewHolder(itemView) {

        val playbackLayout: ConstraintLayout = itemView.findViewById(R.id.layoutPlayback)
        val progressView: CircularTimedProgressView = itemView.findViewById(R.id.viewProgress)
        val closeButton: ImageView = itemView.findViewById(R.id.ivClose)
        val loadingDots: JumpingDotsView = itemView.findViewById(R.id.viewLoadingDots)

    }

}
