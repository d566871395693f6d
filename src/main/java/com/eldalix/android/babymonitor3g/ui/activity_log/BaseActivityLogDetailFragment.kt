/*
 * Shows a list of activity log events in a popup and plays the audio of awake events inline, one
 * row at a time. Tapping an awake row builds a player through the subclass; if the audio is
 * already local it plays at once, otherwise it downloads first. The fragment is the player's
 * listener, and its callbacks drive the row through download, playback and finish. The rows, the
 * click handlers and those callbacks share three fields: playingItem, highlightedItem and player.
 * Stop and share buttons are wired through event hooks, and onPause releases the player.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import com.eldalix.android.babymonitor3g.extensions.createSlideAnimation
import android.view.View
import android.view.animation.Animation
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.Group
import androidx.core.content.FileProvider
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.google.common.base.Preconditions
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.activity_log.items.LogEventItem
import com.eldalix.android.babymonitor3g.ui.dialogs.AbstractTabletPopupFragment
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogPlayer
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AwakeActivityLogEventModel
import com.eldalix.ttm.backend.app.types.ActivityLogEventType
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException
import java.util.Date

/**
 * Subclasses supply the session start date and the player for an event. Every player built here
 * registers this fragment on both oggPlayer.listeners and updateListeners.
 */
abstract class BaseActivityLogDetailFragment :
    AbstractTabletPopupFragment(R.layout.fragment_activity_log_detail),
    ActivityLogPlayer.Listener {

    companion object {}

    /**
     * Used only through indexOf, to find a row's adapter position for notifyAdapterItemChanged. An
     * item not in this list gives -1.
     */
    protected val items = mutableListOf<AbstractItem<*>>()
    protected val adapter = FastItemAdapter<AbstractItem<*>>()
    /**
     * The row whose player is downloading or playing, or null when none is. It is cleared on
     * finish or error only while the user is not seeking.
     */
    protected var playingItem: LogEventItem? = null
    /**
     * The last row whose playback ended. Its share button is enabled, and it is cleared when
     * another row starts playing.
     */
    protected var highlightedItem: LogEventItem? = null
    /**
     * At most one player is held. A tap releases the current one before a new one replaces it.
     */
    protected var player: ActivityLogPlayer? = null

    /**
     * Passed to exportForSharing when an awake event's audio is shared.
     */
    abstract fun getSessionStartDate(): Date

    abstract fun createPlayer(event: AwakeActivityLogEventModel): ActivityLogPlayer

    @SuppressLint("LongLogTag")
    @CallSuper
    override fun onError(e: DownloadTaskException?) {
        // Captured before playingItem may be cleared below, so that Retry can rebuild a player for
        // the same row.
        val failedItem = playingItem
        playingItem?.let {
            // While the user is dragging the seek bar, the row and its player are kept and only
            // the dialog is shown.
            if (!it.seeking) {
                showItemFinishedPlayback(it)
                playingItem = null
                releasePlayer()
            }
        }

        CommonDialog.showIconDialog(
            requireActivity(),
            title = getString(R.string.activity_log_audio_not_ready_title),
            message = getString(R.string.activity_log_audio_not_ready_message),
            positiveTitle = getString(R.string.button_retry),
            icon = R.drawable.ic_dialog_wrong_circled,
            positiveReaction = {
                if (player == null) {
                    // The player was released above, so Retry builds a new one for the failed row,
                    // registers the listeners again and puts the row back into its download state
                    // at 0.
                    failedItem?.let { retryItem ->
                        (retryItem.event as? AwakeActivityLogEventModel)?.let { event ->
                            player = createPlayer(event).also {
                                it.oggPlayer.listeners.set(this@BaseActivityLogDetailFragment)
                                it.updateListeners.set(this@BaseActivityLogDetailFragment)
                            }
                            playingItem = retryItem
                            updateItemDownloadProgress(0f, retryItem)
                        }
                    }
                }
                player?.let {
                    // Throws IllegalStateException if the player already has its file locally. A
                    // retry only restarts the download, with the retry count reset to 0.
                    Preconditions.checkState(!it.hasLocalFile())
                    it.retryCount = 0
                    it.startDownload()
                }
            }
        )
        e.toString()
    }

    @CallSuper
    override fun onProgress(current: Long, max: Long) {
        playingItem?.let {
            // Converts the byte counts to a fraction. For example, 512 of 2048 gives 0.25.
            updateItemDownloadProgress(current.toFloat() / max, it)
        }
    }

    @CallSuper
    override fun onGettingFileInfo() {
        playingItem?.let {
            // Puts the row into its download state before any bytes arrive.
            updateItemDownloadProgress(0f, it)
        }
    }

    override fun onPosition(playerTimeInMillis: Long) {
        playingItem?.let { item ->
            // A position posted before the player was released (onPause) comes to nothing.
            val exTime = player?.oggPlayer?.position ?: return
            // A value of 0 skips the update, so the ratio below never divides by zero.
            if (exTime != 0L) {
                activity?.runOnUiThread {
                    // The update is skipped while the user drags, so the thumb does not jump under
                    // their finger.
                    if (!item.seeking) {
                        val formattedTime = TimeUtilities.formatElapsedTime(playerTimeInMillis)
                        // Scales the elapsed time to the seek bar. For example, 15000 ms against
                        // 60000 with a max of 100 gives progress 25.
                        item.itemView?.findViewById<SeekBar>(R.id.playerSeekBar)?.progress =
                            ((1.0f * playerTimeInMillis / exTime) * item.itemView!!.findViewById<SeekBar>(R.id.playerSeekBar).max).toInt()
                        item.itemView?.findViewById<TextView>(R.id.tvPlaybackTime)?.text =
                            formattedTime
                    }
                }

            }
        }
    }

    @CallSuper
    override fun onComplete() {
        // Switches the playing row from its download state to the player controls. Any previously
        // highlighted row loses its share button first.
        playingItem?.let { eventItem ->
            activity?.runOnUiThread {

                highlightedItem?.let { previousItem ->
                    previousItem.shareEnabled = false
                    adapter.notifyAdapterItemChanged(items.indexOf(previousItem))
                    highlightedItem = null
                }

                eventItem.playerActive = true
                // Restarts an inactive player, then seeks to progress times the player's position.
                // For example, a progress of 0.5 against 60000 seeks to 30000.
                eventItem.seekListener = { progress ->
                    val oggPlayer = player?.oggPlayer
                    if (oggPlayer?.active == false) {
                        oggPlayer.play()
                    }
                    player?.let { activityLogPlayer ->
                        activityLogPlayer.oggPlayer.seek((progress * activityLogPlayer.oggPlayer.position).toLong())
                    }
                }

                adapter.notifyAdapterItemChanged(items.indexOf(eventItem))
            }
        }
        // Playback starts here, outside the posted UI block, so it can begin before the row
        // redraws.
        player?.oggPlayer?.play()
    }

    @CallSuper
    override fun onFinished() {
        // Same cleanup as the error path. A row being dragged keeps its player until the drag
        // ends.
        playingItem?.let {
            if (!it.seeking) {
                showItemFinishedPlayback(it)
                playingItem = null
                releasePlayer()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only AWAKE rows react to a tap. Returning true marks the click as handled for every row
        // type.
        adapter.onClickListener =
            { _: View?, _: IAdapter<AbstractItem<*>>, item: AbstractItem<*>, _: Int ->
                val event = (item as? LogEventItem)?.event
                val itemType = event?.type

                if (itemType == ActivityLogEventType.AWAKE) {
                    // Any awake-row tap first stops the current row and releases its player.
                    if (playingItem != null) {
                        // The player is released before the row is redrawn as finished, so no
                        // further callbacks update it.
                        releasePlayer()

                        showItemFinishedPlayback(playingItem!!)
                    }

                    // Tapping the row that is already playing acts as a stop: no new player is
                    // built.
                    if (playingItem == item) {
                        playingItem = null
                    } else {
                        if (event?.type == ActivityLogEventType.AWAKE) {
                            event.let {
                                val player = createPlayer(event as AwakeActivityLogEventModel).also {
                                    it.oggPlayer.listeners.set(this)
                                    it.updateListeners.set(this)
                                }

                                // With a local file, the steps of onComplete are run here
                                // directly, because no download will trigger it.
                                if (player.hasLocalFile()) {
                                    player.oggPlayer.play()
                                    activity?.runOnUiThread {
                                        highlightedItem?.let { previousItem ->
                                            previousItem.shareEnabled = false
                                            adapter.notifyAdapterItemChanged(
                                                items.indexOf(
                                                    previousItem
                                                )
                                            )
                                            highlightedItem = null
                                        }

                                        (item as? LogEventItem)?.let { currentItem ->
                                            currentItem.playerActive = true
                                            currentItem.seekListener = { progress ->
                                                val oggPlayer = this.player?.oggPlayer
                                                if (oggPlayer?.active == false) {
                                                    oggPlayer.play()
                                                }
                                                this.player?.let { activityLogPlayer ->
                                                    activityLogPlayer.oggPlayer.seek((progress * activityLogPlayer.oggPlayer.position).toLong())
                                                }

                                            }
                                            adapter.notifyAdapterItemChanged(items.indexOf(currentItem))
                                        }
                                    }
                                } else {
                                    // Without a local file, the row shows its download state, and
                                    // playback is started later by onComplete.
                                    Preconditions.checkState(!player.hasLocalFile())
                                    player.retryCount = 0
                                    player.startDownload()
                                    (item as? LogEventItem)?.let { logItem ->
                                        updateItemDownloadProgress(0f, logItem)
                                    }
                                }

                                // Both branches end by making this row and player current, so the
                                // callbacks above find them.
                                playingItem = item as LogEventItem?
                                this.player = player
                            }
                        }
                    }
                }

                true
            }

        // Stop button: this ends playback of the current row whatever row the button sits in.
        adapter.addEventHook(object :
            ClickEventHook<AbstractItem<*>>() {
            override fun onClick(
                view: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*>>,
                item: AbstractItem<*>
            ) {
                playingItem?.let {
                    releasePlayer()
                    showItemFinishedPlayback(it)
                    playingItem = null
                }
            }

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                // Returns the row's btnStop, or null for rows without one, so those rows get no
                // hook.
                if (viewHolder.itemView.findViewById<ImageButton?>(R.id.btnStop) != null) {
                    return viewHolder.itemView.findViewById<ImageButton>(R.id.btnStop)
                }
                return null
            }
        })

        adapter.addEventHook(object :
            ClickEventHook<AbstractItem<*>>() {
            override fun onClick(
                view: View,
                position: Int,
                fastAdapter: FastAdapter<AbstractItem<*>>,
                item: AbstractItem<*>
            ) {
                // Share button: only LogEventItem rows are handled.
                val logEventItem = item as? LogEventItem ?: return
                val event = logEventItem.event

                val context = context!!
                val sessionStartDate = getSessionStartDate()

                // Only awake events carry audio, and only those with a non-null fileName are
                // shared.
                when (event) {
                    is AwakeActivityLogEventModel -> {
                        // the only type that allows sharing

                        event.fileName?.let { audioFile ->
                            try {
                                val shareFile = event.exportForSharing(sessionStartDate)

                                // The authority must match a FileProvider declared by the app.
                                // Otherwise getUriForFile throws, and the catch below takes it.
                                val fileUri = FileProvider
                                    .getUriForFile(
                                        context,
                                        "${MyApp.getAppContext().packageName}.provider",
                                        shareFile
                                    )

                                context.startActivity(
                                    Intent(Intent.ACTION_SEND)
                                        .setType("audio/*")
                                        .putExtra(Intent.EXTRA_STREAM, fileUri)
                                )
                            } catch (e: Exception) {
                                // Any failure in export, URI or launch is only printed, and the
                                // user sees nothing.
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }

            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                if (viewHolder.itemView.findViewById<ImageButton?>(R.id.btnShare) != null) {
                    return viewHolder.itemView.findViewById<ImageButton>(R.id.btnShare)
                }
                return null
            }
        })
    }

    /**
     * Leaves the player controls in place while seeking, but always enables sharing and makes this
     * row the highlighted one.
     */
    private fun showItemFinishedPlayback(item: LogEventItem) {
        activity?.runOnUiThread {
            if (!item.seeking) {
                item.playerActive = false
                item.seekListener = null
            }
            item.shareEnabled = true
            highlightedItem = item
            adapter.notifyAdapterItemChanged(items.indexOf(item))
        }
    }

    /**
     * Runs on the UI thread. While tvTitle is visible it swaps the title, duration, play icon and
     * player group for the download group. Each call then sets tvDuration's text to the loading
     * string.
     */
    protected fun updateItemDownloadProgress(progress: Float, item: LogEventItem) {
        activity?.runOnUiThread {
            if (item.itemView?.findViewById<TextView>(R.id.tvTitle)?.isVisible == true) {
                item.itemView?.let {
                    it.findViewById<TextView>(R.id.tvTitle).isInvisible = true
                    it.findViewById<TextView>(R.id.tvDuration).isInvisible = true
                    it.findViewById<ImageView>(R.id.ivPlayIcon).isInvisible = true
                    it.findViewById<Group>(R.id.groupPlayer).isInvisible = true
                    it.findViewById<Group>(R.id.groupDownload).isVisible = true
                }
            }
            item.itemView?.let {
                it.findViewById<TextView?>(R.id.tvDuration)
                    ?.let { it.text = MyApp.getAppContext().getString(R.string.loading_title) }
            }
        }
    }

    /**
     * Stops and releases the player, then clears the field. It does nothing when no player is
     * held.
     */
    protected fun releasePlayer() {
        player?.stop()
        player?.release()
        player = null
    }

    /**
     * Uses the custom slide only for slide_in_bottom; every other animation comes from the
     * superclass.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        return if (nextAnim == R.anim.slide_in_bottom) {
            createSlideAnimation(this, enter, nextAnim)
        } else {
            super.onCreateAnimation(transit, enter, nextAnim)
        }
    }

    @CallSuper
    override fun onPause() {
        super.onPause()

        // Only the player is released here, so playingItem and the row state stay as they are.
        // Later position callbacks return early because player is null.
        releasePlayer()
    }
}
