/*
 * Shows the activity-log session selected in the activity-scoped ActivityLogViewModel as a list,
 * and lets the user delete it. Each time selectedSession emits, updateLogItems rebuilds the
 * inherited items list from the session and diffs it into the inherited adapter. Deleting goes
 * from the toolbar menu to a popup menu, then a confirmation dialog, then
 * viewModel.deleteSelectedSession behind a blocking progress dialog. A non-null progressDialog
 * marks a pending delete, so the next session emission closes it and, on phones, leaves the
 * screen. Phones and tablets differ in toolbar navigation, initial loading and which navigation
 * action opens the noises-deleted screen.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import android.app.ProgressDialog
import android.os.Bundle
import com.mikepenz.fastadapter.diff.FastAdapterDiffUtil
import com.eldalix.android.babymonitor3g.extensions.setToolbarMenu
import com.eldalix.android.babymonitor3g.extensions.setupToolbarNavigation
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.listeners.ClickEventHook
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.activity_log.items.EndLogItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.LogEventItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.LogSummaryItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.NoNoisesLogItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.StartLogItem
import com.eldalix.android.babymonitor3g.ui.dialogs.CommonDialog
import com.eldalix.android.babymonitor3g.ui.parent_station.views.PSDisplayMode
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.android.babymonitor3g.view.actionmenu.MyDroppyMenuPopup
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogPlayer
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AwakeActivityLogEventModel
import java.util.Date
import com.mikepenz.fastadapter.items.AbstractItem
import androidx.navigation.fragment.findNavController

class ActivityLogDetailFragment : BaseActivityLogDetailFragment() {

    private val viewModel: ActivityLogViewModel by activityViewModels()

    /**
     * Non-null only between confirming a delete and the next selectedSession emission; the
     * observer treats it as the pending-delete flag.
     */
    private var progressDialog: ProgressDialog? = null

    private var menuPopup: MyDroppyMenuPopup? = null

    private fun showDeleteSessionDialog() {
        CommonDialog.showIconDialog(
            activity!!,
            getString(R.string.delete_al_alert_title),
            getString(R.string.delete_al_alert_message),
            getString(R.string.button_delete),
            getString(R.string.button_cancel),
            positiveReaction = {
                progressDialog = ProgressDialog(context, R.style.RoundedAlertDialog)
                progressDialog?.let { dialog ->
                    dialog.setMessage(getString(R.string.deleting_title))
                    // Not cancelable, so the user cannot dismiss it before the deletion result
                    // arrives through the observer.
                    dialog.setCancelable(false)
                    dialog.show()
                }
                viewModel.deleteSelectedSession()
            },
            icon = R.drawable.ic_dialog_delete_circled
        )
    }

    private fun showMenu() {
        menuPopup = MyDroppyMenuPopup.MyBuilder(activity!!, requireView().findViewById<View>(R.id.menuAnchor)).apply {
            // Item id 100 must match the branch in basicItemListener below, or selecting it does
            // nothing.
            addItem(100, getString(R.string.button_delete))
            basicItemListener = { itemId, _ ->
                when (itemId) {
                    100 -> showDeleteSessionDialog()
                }
            }
        }.build().apply {
            setDisplayMode(PSDisplayMode.NORMAL)
            show()
        }
    }

    /**
     * Requires a selected session; with none, the !! throws NullPointerException.
     */
    override fun getSessionStartDate(): Date =
        viewModel.selectedSession.value!!.startDate

    /**
     * Rebuilds the list in a fixed order: a NoNoisesLogItem if the session was cleaned, then the
     * summary, a start marker at offset 0, one LogEventItem per event, and an end marker at offset
     * duration. For example, a cleaned session with three events gives seven items. With no
     * selected session, neither the list nor the toolbar changes.
     */
    fun updateLogItems() {
        // A player from the list shown so far is released before its items are replaced.
        if (player != null) {
            releasePlayer()
        }

        viewModel.selectedSession.value?.let { session ->
            requireView().findViewById<Toolbar>(R.id.toolbar).apply {

                title = TimeUtilities.formatRelativeDate(session.startDate.time).decapitalize()
                visibility = View.VISIBLE
            }
            items.clear()
            if (session.cleaned) {
                items.add(NoNoisesLogItem())
            }
            items.add(LogSummaryItem(session))
            items.add(StartLogItem().apply {
                setTimeWithOffset(session.startDate, 0)
            })
            // toList iterates a copy, so the loop does not walk the session's own collection.
            session.events.toList().forEach { event ->
                items.add(LogEventItem(event, session, false))
            }
            items.add(EndLogItem().apply {
                setTimeWithOffset(session.startDate, session.duration)
            })

            // replaces the adapter's content with the collected items
            FastAdapterDiffUtil[adapter.itemAdapter] = items
        }
    }

    override fun createPlayer(awakeEvent: AwakeActivityLogEventModel): ActivityLogPlayer {
        return viewModel.listFunctionality.createPlayer(awakeEvent)
    }

    public override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.selectedSession.observe(viewLifecycleOwner, Observer {
            // On a pending delete the progress dialog is closed first. On phones the fragment
            // navigates back without redrawing, and on tablets control falls through to refresh
            // the list with the new selection.
            if (progressDialog != null) {
                progressDialog?.let {
                    it.dismiss()
                    progressDialog = null

                    if (!AndroidUtils.isTablet()) {
                        findNavController().navigateUp()
                        return@Observer
                    }
                }

                updateLogItems()
            } else {
                updateLogItems()
            }
        })
    }

    override fun onStop() {
        super.onStop()

        // Closes the popup menu if one was shown, so it does not remain over a stopped fragment.
        menuPopup?.dismiss(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).apply {
            // Stays invisible until updateLogItems has a session to title it and make it visible.
            visibility = View.INVISIBLE

            if (!AndroidUtils.isTablet()) {
                // toolbar navigation click goes back
                setupToolbarNavigation(this, View.OnClickListener {
                    findNavController().navigateUp()
                })
            }

            // toolbar menu with its item click handler
            setToolbarMenu(this, R.menu.menu_activity_log_detail,

                Toolbar.OnMenuItemClickListener {
                    showMenu()
                    true
                })
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewLogEvents).apply {
            adapter = this@ActivityLogDetailFragment.adapter
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewLogEvents).apply {
            layoutManager = LinearLayoutManager(activity)
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerViewLogEvents).apply {
            isNestedScrollingEnabled = false
        }

        // On tablets the list is filled only by the selectedSession observer set up in
        // onActivityCreated.
        if (!AndroidUtils.isTablet()) {
            updateLogItems()
        }

        adapter.addEventHook(object : ClickEventHook<AbstractItem<*>>() {
            override fun onBind(viewHolder: RecyclerView.ViewHolder): View? {
                // Only a row whose root view id is layoutNoisesDeleted gets the click listener;
                // all other rows return null and are not hooked.
                return if (viewHolder.itemView.id == R.id.layoutNoisesDeleted) viewHolder.itemView else null
            }

            override fun onClick(v: View, position: Int, fastAdapter: FastAdapter<AbstractItem<*>>, item: AbstractItem<*>) {
                if (item is NoNoisesLogItem) {
                    // Picks the action id matching the navigation graph in use: the
                    // master-fragment route on tablets, the detail-fragment route on phones.
                    if (AndroidUtils.isTablet()) {
                        findNavController().navigate(ActivityLogDetailFragmentDirections.actionActivityLogMasterFragmentToNoisesWereDeletedFragment())
                    } else {
                        findNavController().navigate(ActivityLogDetailFragmentDirections.actionActivityLogDetailFragmentToNoisesWereDeletedFragment())
                    }
                }
            }
        })
    }

    companion object
}
