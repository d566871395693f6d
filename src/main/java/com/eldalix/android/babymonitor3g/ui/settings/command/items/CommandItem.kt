/*
 * Shows one saved command as a draggable list row and lets that row drive a shared CommandPlayer.
 * Clicking the row starts this command, or stops a different playing command first; the stop
 * button and seek bar act on the same player. The item that last set player.listeners.listener
 * receives progress and finish callbacks, and these update only its own holder. bindView restores
 * the playing layout and listener while this command is the player's current one, and unbindView
 * drops the listener so a recycled holder stops receiving updates.
 */
package com.eldalix.android.babymonitor3g.ui.settings.command.items

import com.eldalix.android.babymonitor3g.extensions.colorRes
import com.eldalix.android.babymonitor3g.extensions.drawable
import com.eldalix.android.babymonitor3g.extensions.label
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.mikepenz.fastadapter.drag.IDraggable
import com.mikepenz.fastadapter.items.AbstractItem
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.commands.CommandPlayer
import com.eldalix.ttm.backend.app.tasks.commands.CommandPlayerListener
import com.eldalix.ttm.backend.database.model.DbCommand

class CommandItem(var command: DbCommand, val player: CommandPlayer) : AbstractItem<CommandItem.ViewHolder>(),
    IDraggable {

    override val type: Int
        get() = R.id.fastadapter_paired_devices_item_id

    /**
     * The identifier always comes from command.id; the empty setter ignores any assigned value.
     */
    override var identifier: Long
        get() = command.id.toLong()
        set(value) {

        }

    override val layoutRes: Int
        get() = R.layout.item_command

    override fun getViewHolder(view: View): ViewHolder {
        return ViewHolder(view)
    }

    override val isDraggable: Boolean
        get() = true

    override fun bindView(holder: ViewHolder, payloads: List<Any>) {
        super.bindView(holder, payloads)

        holder.commandRow.setOnClickListener {
            // True when no command is set or nothing is playing. If this same command is already
            // playing, neither branch runs and the click does nothing.
            if (!(player.command != null && player.player.playing)) {
                // Nothing is playing: start this command
                setupCommandPlayerListener(holder)
                player.playCommand(command)
            } else if (player.command != command) {
                player.stopPlayback()
                // The old listener still belongs to the other row, so this call puts that row back
                // into list layout. It must run before setupCommandPlayerListener replaces the
                // listener.
                player.listeners.listener?.onPlaybackFinished(player)
                setupCommandPlayerListener(holder)
                player.playCommand(command)
            }
        }

        holder.stopButton.setOnClickListener {
            player.stopPlayback()
            holder.playerGroup.visibility = View.GONE
            holder.listGroup.visibility = View.VISIBLE
        }

        holder.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(p0: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Only user drags seek. Progress set from onPlaybackTimeUpdated arrives with
                    // fromUser false, so it never feeds back into seek.
                    player.player.seek(progress.toLong())
                }
            }

            override fun onStartTrackingTouch(p0: SeekBar?) {
            }

            override fun onStopTrackingTouch(p0: SeekBar?) {
            }
        })

        // This restores the player layout and the listener when a row whose command is still
        // current is bound again, for example after scrolling back into view.
        if (player.command == command) {
            bindPlayingState(holder)
            setupCommandPlayerListener(holder)
        }

        // When the name is null or empty, the icon's label is shown instead.
        holder.name.text = if (command.name.isNullOrEmpty()) command.icon.label() else command.name
        holder.icon.setImageDrawable(command.icon.drawable())
        holder.icon.backgroundTintList = ContextCompat.getColorStateList(MyApp.appContext, command.color.colorRes())
    }

    fun bindPlayingState(holder: ViewHolder) {
        holder.playerGroup.visibility = View.VISIBLE
        holder.listGroup.visibility = View.GONE

        // The bar's range is audioDuration and its progress is the player's position, so the two
        // must share units. For example, 30000 and 12000 put the thumb at 40%.
        holder.seekBar.max = command.audioDuration.toInt()
        holder.seekBar.progress = player.playbackPosition.toInt()
        holder.duration.text = TimeUtilities.formatElapsedTime(command.audioDuration.toLong())
        holder.timeLeft.text = TimeUtilities.formatElapsedTime(player.playbackPosition)
    }

    /**
     * Drops the player listener when this command is the player's current one; bindView sets it
     * again if this command is still the player's current one.
     */
    override fun unbindView(holder: ViewHolder) {
        super.unbindView(holder)
        if (player.command == command) {
            player.setListener(null)
        }
    }

    fun setupCommandPlayerListener(holder: ViewHolder) {
        player.listeners.listener = object : CommandPlayerListener {
            override fun onCommandStarted(
                player: CommandPlayer, command: DbCommand
            ) {
                // post queues each view change on the view's UI thread, so the callback's own
                // thread never touches the views.
                holder.commandRow.post {
                    bindPlayingState(holder)
                }
            }

            override fun onPlaybackFinished(player: CommandPlayer) {
                holder.commandRow.post {
                    holder.playerGroup.visibility = View.GONE
                    holder.listGroup.visibility = View.VISIBLE
                }
            }

            override fun onPlaybackTimeUpdated(player: CommandPlayer, time: Long) {
                holder.seekBar.post {
                    // Progress is read from this item's player rather than from the callback's
                    // time argument.
                    holder.seekBar.progress = this@CommandItem.player.playbackPosition.toInt()
                    holder.timeLeft.text =
                        TimeUtilities.formatElapsedTime(this@CommandItem.player.playbackPosition)
                }
            }

        }
    }

    /**
     * Caches the row's child views once per holder, so binding does not repeat the findViewById
     * lookups.
     */
    inner class ViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        var commandRow: ViewGroup = view.findViewById(R.id.commandRow)
        var icon: ImageView = view.findViewById(R.id.fabCommand)
        var name: TextView = view.findViewById(R.id.commandName)
        var seekBar: SeekBar = view.findViewById(R.id.commandSeekBar)
        var duration: TextView = view.findViewById(R.id.commandDuration)
        var timeLeft: TextView = view.findViewById(R.id.commandTimeLeft)
        var overflowButton: ImageButton = view.findViewById(R.id.btnOverflow)
        var stopButton: ImageButton = view.findViewById(R.id.btnStop)
        var playerGroup: Group = view.findViewById(R.id.groupPlayer)
        var listGroup: Group = view.findViewById(R.id.groupList)
    }
}
