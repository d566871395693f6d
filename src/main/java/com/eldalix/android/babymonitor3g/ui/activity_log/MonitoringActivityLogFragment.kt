/*
 * Shows the activity log of the monitoring session running on the parent station as one list: the
 * current event, then past events, then a session start marker. It keeps the list live while the
 * fragment is visible. onStart loads the log and installs an error callback that either closes the
 * screen or hides the progress bar. onResume registers this fragment as the log's listener, whose
 * didReloadEvents and didProcessNewEvent rebuild or extend the shared items list and push it to
 * the adapter with a diff. A handler task ticks every second to refresh durations and labels until
 * onStop sends a stop request and clears the session model.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.service.MonitorService
import com.eldalix.android.babymonitor3g.ui.activity_log.items.BaseLogItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.CurrentLogEventItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.LogEventItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.StartLogItem
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogPlayer
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AwakeActivityLogEventModel
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.GeneralActivityLogEventModel
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.ActivityLogLoadCallback
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.InMonitoringActivityLogFunctionality
import com.eldalix.ttm.backend.app.tasks.stations.parentstation.StopActivityLogCallback
import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest
import com.eldalix.ttm.backend.comm.messages.RpcRequests
import com.eldalix.ttm.backend.comm.messages.RpcResponses
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback
import java.util.Date
import pb.PbComm
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil

class MonitoringActivityLogFragment : BaseActivityLogDetailFragment(), InMonitoringActivityLogFunctionality.Listener {
    private lateinit var logManager: InMonitoringActivityLogFunctionality

    /**
     * Valid only after onStart has assigned logManager and while a session model is loaded.
     */
    override fun getSessionStartDate(): Date = logManager.sessionModel.startDate

    override fun onPause() {
        super.onPause()
        // Stopping the tick and detaching the listener here pairs with onResume, so neither list
        // updates nor the timer run while the fragment is in the background.
        handler.removeCallbacks(updateTask)
        logManager.listeners.listener = null
    }


    override fun onResume() {
        super.onResume()
        logManager.listeners.listener = this
        // The tick starts only when a session model is loaded; otherwise didReloadEvents posts it
        // when it rebuilds the list.
        if (logManager.sessionModel != null) {
            handler.post(updateTask)
        }
    }

    override fun onStart() {
        super.onStart()
        // The progress bar stays visible until the error callback is invoked with a null
        // exception.
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

        // Requires the parent station's first session to carry an
        // InMonitoringActivityLogFunctionality; a null session or log makes this non-null cast
        // throw.
        val logManager = MonitorService.parentStation.firstSession?.activityLog as InMonitoringActivityLogFunctionality
        this.logManager = logManager


        val errorCallback: ErrorCallback = object : ErrorCallback {
            override fun onError(data: Exception?) {
                // A non-null exception means loading failed, so the screen closes and a failure
                // dialog is shown; null counts as success and only hides the progress bar.
                if (data != null) {
                    // failed to load
                    MonitoringActivityLogFragment.close(this@MonitoringActivityLogFragment)
                    CommonDialog.showFailureDialog(
                        requireActivity(),
                        getString(R.string.activity_log_load_failed_title),
                        getString(R.string.message_try_later)
                    )
                } else {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                }
            }
        }
        // The same callback is registered on the log manager and handed to the load callback;
        // onStop removes the registration.
        logManager.errorCallbacks.listener = errorCallback
        logManager.requestActivityLog(
            ActivityLogLoadCallback(logManager, errorCallback),
            true
        )
    }

    override fun onStop() {
        super.onStop()
        // The error callback is detached first so later failures no longer reach this fragment;
        // clearing sessionModel afterwards makes any pending tick end without rescheduling itself.
        logManager.errorCallbacks.listener = null
        val request: AbstractRpcRequest<PbComm.StopActivityLogRpcRequest, RpcResponses.EmptyRpcResponse> =
            RpcRequests.StopActivityLogRpcRequest()
        logManager.sessionLoaded = false
        request.setCallback(StopActivityLogCallback(logManager))
        logManager.communicationProvider.sendRpc(request)
        logManager.sessionModel = null
        logManager.listeners.listener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On tablets the fragment is a dialog sized from the screen and clamped to dp limits;
        // because every limit is 520, both sides always end at dpToPx(520) whatever the screen
        // size.
        if (AndroidUtils.isTablet()) {
            maxHeightPx = 520
            maxWidthPx = 520
            minHeightPx = 520
            minWidthPx = 520
            val dialog = dialog!!
            // landscape is true when the configuration reports portrait, so portrait screens take
            // the portrait fractions and every other orientation takes the landscape ones.
            val landscape =
                resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            val dm = DisplayMetrics()
            val windowManager = requireActivity().windowManager
            windowManager.defaultDisplay.getMetrics(dm)
            val dialogWidth =
                (if (landscape) dm.widthPixels else dm.widthPixels) * (if (landscape) widthFractionPortrait else widthFractionLandscape)
            val dialogHeight =
                (if (landscape) dm.heightPixels else dm.heightPixels) * (if (landscape) heightFractionPortrait else heightFractionLandscape)
            var calculatedWidth = dialogWidth.toInt()
            var calculatedHeight = dialogHeight.toInt()
            val maxWidth = AndroidUtils.dpToPx(maxWidthPx.toFloat())
            val minHeight = AndroidUtils.dpToPx(minHeightPx.toFloat())
            val maxHeight = AndroidUtils.dpToPx(maxHeightPx.toFloat())
            val minWidth = AndroidUtils.dpToPx(minWidthPx.toFloat())
            // Width and height are clamped separately, max first, then min; with equal bounds a
            // raw width of 1200 px or 300 px ends at the same single value.
            if (calculatedWidth > maxWidth) calculatedWidth = maxWidth
            if (calculatedHeight > maxHeight) calculatedHeight = maxHeight
            if (calculatedHeight < minHeight) calculatedHeight = minHeight
            if (calculatedWidth < minWidth) calculatedWidth = minWidth
            val lp = dialog.window!!.attributes
            lp.width = calculatedWidth
            lp.height = calculatedHeight
            dialog.window!!.attributes = lp
        }
        val toolbar: Toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitle(getString(R.string.activity_log))
        toolbar.setNavigationIcon(R.drawable.ic_close_cross_grey)
        toolbar.setNavigationOnClickListener { close(this@MonitoringActivityLogFragment) }
        // The update task reads visible positions from this same layoutManager field.
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLogEvents).setAdapter(adapter)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLogEvents).setLayoutManager(layoutManager)
    }

    /**
     * Playback of an awake event runs over the log manager's communication provider.
     */
    override fun createPlayer(model: AwakeActivityLogEventModel): ActivityLogPlayer {
        return ActivityLogPlayer(model, logManager.communicationProvider)
    }

    override fun didProcessNewEvent(newEvent: GeneralActivityLogEventModel, oldCurrent: GeneralActivityLogEventModel) {
        // items holds the current event at index 0, past events from index 1, and the start marker
        // last. The old current event is inserted at index 1 as the newest past entry, e.g.
        // [current A, B, start] becomes [current C, A, B, start].
        val currentLogEventItem = items[0] as? CurrentLogEventItem
        if (currentLogEventItem != null) {
            currentLogEventItem.event = newEvent
            currentLogEventItem.updateStateViews()
        }
        (items as ArrayList<BaseLogItem>).add(1, LogEventItem(oldCurrent, logManager.sessionModel, true))
        // The diff compares against the adapter's present items and dispatches only the changes.
        FastAdapterDiffUtil[adapter.itemAdapter] = items
    }

    override fun didReloadEvents(eventsList: ArrayList<GeneralActivityLogEventModel>, currentEvent: GeneralActivityLogEventModel) {
        // Any open player is released and all pending handler work, the tick included, is removed,
        // so posting updateTask below does not start a second chain.
        if(player!=null) releasePlayer()
        handler.removeCallbacksAndMessages(null)
        (items as ArrayList<BaseLogItem>).clear()
        // current
        items.add(CurrentLogEventItem(logManager.sessionModel.event, logManager.sessionModel))
        // past
        for (event in logManager.events) {
            (items as ArrayList<BaseLogItem>).add(LogEventItem(event, logManager.sessionModel, true))
        }
        // start
        (items as ArrayList<BaseLogItem>).add(StartLogItem(true))
        FastAdapterDiffUtil[adapter.itemAdapter] = items
        handler.post(updateTask)
    }

    companion object {
        /**
         * Tablets show this fragment as a dialog and dismiss it; phones pop it from the navigation
         * stack.
         */
        private fun close(fragment: MonitoringActivityLogFragment) {
            if (AndroidUtils.isTablet()) {
                fragment.dismiss()
            } else {
                fragment.findNavController().navigateUp()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Zero makes the first tick always refresh the labels, since any current time minus 0 exceeds
     * 30000 ms.
     */
    private var lastRefreshTime: Long = 0
    private val layoutManager: LinearLayoutManager = LinearLayoutManager(activity)
    /**
     * Posts run on the looper of the thread that constructs the fragment.
     */
    private var handler: Handler = Handler()
    private val updateTask: Runnable = object : Runnable { override fun run() {
        // A null session model ends the loop: the task neither updates nor posts itself again.
        if( logManager.sessionModel!=null) {
            val firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
            val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
            val currentTime = System.currentTimeMillis()
            val updateTimeLabels = currentTime - lastRefreshTime > 30 * 1000
            // Elapsed time of the current event is now minus monitoringTime plus the event's
            // start; the cast below needs items[0] to be the CurrentLogEventItem that
            // didReloadEvents places there.
            val length = logManager.stateProvider.monitoringTime + logManager.sessionModel.event.start
            (items[0] as CurrentLogEventItem).updateDuration(System.currentTimeMillis() - length)
            if (updateTimeLabels) {
                // Only visible rows after the first visible one are touched; with no visible rows
                // both positions are NO_POSITION (-1) and the range 0..-1 is empty.
                for (i in firstVisiblePosition + 1..lastVisiblePosition) {
                    // The final entry is the start marker, labelled at offset 0; any other row i
                    // uses the end time of events[i - 1], since index 0 is the current event.
                    if (i == items.size - 1) {
                        // last = start
                        (items[lastVisiblePosition] as BaseLogItem).setTimeWithOffset(logManager.sessionModel.startDate, 0)
                    } else {
                        (items[i] as BaseLogItem).setTimeWithOffset(logManager.sessionModel.startDate, logManager.events[i - 1].endTime)
                    }
                    if (i == lastVisiblePosition) {
                        break
                    }
                }
                // Set only after a label refresh, so the 30-second window runs from the last
                // refresh.
                lastRefreshTime = currentTime
            }
            // Reschedules itself every second while the session model stays set.
            handler.postDelayed(this, 1000)
        }
    } }
}
