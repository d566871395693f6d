/*
 * Shows finished activity-log sessions as a paged list grouped under month headers, with the
 * detail shown alongside on tablets and on a separate screen on phones. When the view opens, it
 * asks the activity-scoped view model for the first page unless data is already loaded. The
 * loadedData observer then rebuilds the shared items list through showActivityLogs and pushes it
 * to the adapter. Scrolling near the end requests the next page, guarded by isLoading and hasMore,
 * which are reset by showActivityLogs and showLoadError. Clicking a session stores it in the view
 * model's selection.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.activityViewModels
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mikepenz.fastadapter.adapters.FastItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem
import com.mikepenz.fastadapter.select.getSelectExtension
import com.eldalix.android.babymonitor3g.MyApp
import com.eldalix.android.babymonitor3g.R
import com.eldalix.android.babymonitor3g.ui.activity_log.items.ActivityLogHeaderItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.ActivityLogItem
import com.eldalix.android.babymonitor3g.ui.activity_log.items.ActivityLogLoadingItem
import com.eldalix.android.babymonitor3g.ui.base_fragment.BaseFragment
import com.eldalix.android.babymonitor3g.utils.AndroidUtils
import com.eldalix.android.babymonitor3g.utils.TimeUtilities
import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogFinishedSessionModel
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class ActivityLogMasterFragment : BaseFragment(R.layout.fragment_activity_log_master) {

    companion object {
        /**
         * Page size used for both the first load and every loadMore request.
         */
        private const val PAGE_LOAD_LIMIT = 15
    }

    // Keeps the scroll listener, which calls onScrolled in rapid succession, from making
    // duplicate requests for more items.
    private var isLoading = false

    /**
     * Taken from each loaded page's canLoadMore and cleared on CANNOT_LOAD_MORE. The scroll
     * listener only asks for more while this is true.
     */
    var hasMore = false

    /**
     * Scoped to the activity, so the detail fragment reads the same selectedSession, and loaded
     * data outlives this fragment's view.
     */
    private val viewModel by activityViewModels<ActivityLogViewModel>()

    /**
     * Mirror of the adapter content, in this order: month headers, session rows, then an optional
     * trailing loading row. It persists between pages so the next page can continue after the last
     * shown session.
     */
    val items = mutableListOf<AbstractItem<*>>()

    val adapter = FastItemAdapter<AbstractItem<*>>()

    // #region Initialization

    override fun onBackPressed(): Boolean {
        exitFragment()
        return true
    }

    override fun isPortraitOnly(): Boolean = !AndroidUtils.isTablet()

    private fun exitFragment() {
        // Clearing loadedData matters because onViewCreated only starts a load when it is null.
        // Without this, reopening the screen would show the previous result.
        viewModel.selectedSession.value = null
        viewModel.loadedData.value = null
        viewModel.loadError.value = null
        findNavController().popBackStack()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        viewModel.loadedData.observe(viewLifecycleOwner) {
            // Null is seen after exitFragment resets the value, and it is ignored rather than
            // rendered.
            if (it == null) return@observe
            showActivityLogs(it.items, it.canLoadMore, it.isInitialLoad)
        }

        viewModel.loadError.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            showLoadError(it)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Toolbar>(R.id.toolbar).let {
            it.title = getString(R.string.activity_log)
            it.setNavigationIcon(R.drawable.ic_close_cross_grey)
            it.setNavigationOnClickListener {
                exitFragment()
            }
        }

        // Setup adapter, all data is still being set by inserting items in method showActivityLogs
        adapter.onClickListener = { v, _, item, position ->
            if (item is ActivityLogItem) {
                // On a phone the detail is a separate destination. On a tablet it sits beside the
                // list, so the row is only highlighted.
                val selectExtension = adapter.getSelectExtension()
                if (!AndroidUtils.isTablet()) { // Phone logic
                    findNavController().navigate(ActionOnlyNavDirections(R.id.action_activityLogMasterFragment_to_activityLogDetailFragment))
                } else {
                    selectExtension.select(position, false, false)
                }

                // The selection is stored whether or not navigation happened. The detail view
                // reads it from the shared view model.
                viewModel.selectSession(item.session)
            }
            true
        }
        val selectExtension = adapter.getSelectExtension()
        selectExtension.isSelectable = true
        // Single selection, so only one session row is highlighted at a time on tablets.
        selectExtension.multiSelect = false
        selectExtension.selectOnLongClick = false

        // Setup recyclerView
        requireView().findViewById<RecyclerView>(R.id.recyclerViewLogs).also {
            it.adapter = adapter
            it.layoutManager = LinearLayoutManager(activity)
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    if (hasMore && !isLoading) {
                        val lastVisibleItem = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                        // Prefetch threshold that counts headers and the loading row too. For
                        // example, with 20 items, reaching position 16 triggers the next page.
                        if (lastVisibleItem >= items.size - 4) {
                            viewModel.loadMore(PAGE_LOAD_LIMIT)
                            // Stays true until showActivityLogs or showLoadError resets it, which
                            // blocks repeated requests during the same fling.
                            isLoading = true
                        }
                    }
                }
            })
        }

        // Reload button
        requireView().findViewById<Button>(R.id.buttonReload).setOnClickListener {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            requireView().findViewById<Group>(R.id.groupPlaceholder).visibility = View.GONE
            requireView().findViewById<Button>(R.id.buttonReload).visibility = View.GONE
            viewModel.loadActivityLogs(PAGE_LOAD_LIMIT)
        }

        // Initial loading
        if (viewModel.loadedData.value == null) {
            // Skipped when data already exists, for example after a rotation. In that case the
            // observer set up in onActivityCreated receives the stored value and redraws without a
            // new request.
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            viewModel.loadActivityLogs(PAGE_LOAD_LIMIT)
        }

        // Keep the divider at least 2px wide
        requireView().findViewById<View>(R.id.divider)?.let {
            // post runs after layout, so the measured width is available for the check.
            it.post {
                if (it.width < 2) {
                    it.layoutParams.width = 2
                    it.requestLayout()
                }
            }
        }
    }

    // #endregion

    // #region Presentation

    /**
     * A function called after viewModel sends data.
     * This function decides if area, and which area, should be shown and displayed.
     */
    private fun showActivityLogs(sessions: List<ActivityLogFinishedSessionModel>, canLoadMore: Boolean, isInitialLoad: Boolean) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        isLoading = false
        hasMore = canLoadMore
        // A reload or first page replaces the list, while later pages append to it.
        if (isInitialLoad) {
            items.clear()
        }
        // No items means that the user does not have any ActivityLogs and we should present a placeholder.
        if (sessions.isEmpty()) {
            // The placeholder reuses the error views with "no logs" texts and hides the reload
            // button. adapter.set then shows whatever items holds, which is empty after an initial
            // load.
            requireView().findViewById<Group>(R.id.groupPlaceholder).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvLoadFailedTitle).text = getString(R.string.no_activity_logs_title)
            requireView().findViewById<TextView>(R.id.tvLoadFailedMessage).text = getString(R.string.no_activity_logs_message)
            requireView().findViewById<Button>(R.id.buttonReload).visibility = View.INVISIBLE
            adapter.set(items)
        } else {
            var sessions = sessions
            var lastDate = if (items.isEmpty()) {
                // Initial - seed with date now with +1 month offset
                Date().apply {
                    // Seeding one month ahead guarantees the first session's month differs from
                    // lastDate, so the list always starts with a header at index 0. Since no month
                    // exceeds 31 days, for example 31 Jan becomes 3 Mar.
                    time += 31L * 24 * 60 * 60 * 1000
                }
            } else {
                // The loading row from the previous page must go before the cast below, which
                // expects the last item to be a session row.
                if (items.last() is ActivityLogLoadingItem) items.remove(items.last())
                val lastSession = (items.last() as ActivityLogItem).session
                // In case of adding more logs
                sessions.subList(sessions.indexOf(lastSession) + 1, sessions.size).let {
                    sessions = it
                }

                // Continuing from the last shown session's date avoids repeating that month's
                // header on the next page.
                lastSession.startDate as Date
            }

            sessions.forEach { session ->
                if (!TimeUtilities.isSameMonth(lastDate, session.startDate)) {
                    val time = session.startDate.time
                    val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, TimeUtilities.getLocale()) as SimpleDateFormat
                    val dateNow = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
                    val dateLog = Calendar.getInstance().apply { timeInMillis = time }

                    // Month header
                    val dateHeader = if (TimeUtilities.isSameMonth(dateNow.time, dateLog.time)) {
                        // The current month gets a fixed title instead of a month name.
                        MyApp.appContext.getString(R.string.this_month_title)
                    } else {
                        if (dateNow[Calendar.YEAR] != dateLog[Calendar.YEAR]) {
                            // The year is added only for months outside the current year, for
                            // example "March 2023" versus "March".
                            dateFormat.applyPattern("LLLL yyyy") // TODO: Use patterns from helper
                        } else {
                            dateFormat.applyPattern("LLLL")
                        }
                        // Capitalize the first letter of the month name
                        dateFormat.format(dateLog.time).let {
                            // LLLL is the standalone month form, which some locales write in lower
                            // case. Only the first character is upper-cased.
                            it.substring(0, 1).uppercase(Locale.getDefault()) + it.substring(1)
                        }
                    }
                    items.add(ActivityLogHeaderItem(dateHeader))

                    // A header is emitted only when the month changes from one session to the
                    // next.
                    lastDate = session.startDate
                }

                items.add(ActivityLogItem(session))
            } // End forEach

            if (hasMore) {
                // This loading row is removed again at the start of the next page.
                items.add(ActivityLogLoadingItem())
            }

            adapter.set(items)

            if (AndroidUtils.isTablet()) {
                requireView().findViewById<View>(R.id.divider).visibility = View.VISIBLE
                val selectExtension = adapter.getSelectExtension()
                // Auto-selection only happens when nothing is selected, so appending pages never
                // moves the user's current highlight.
                if (selectExtension.selections.isEmpty()) {
                    // Select the selected session, otherwise first item
                    var index = 1
                    (viewModel.selectedSession.value)?.let {
                        // The search starts at 1 because index 0 is always a header. The default
                        // index 1 is therefore the first session row.
                        for (i in 1 until items.size) {
                            val item = items[i] as? ActivityLogItem
                            if (item?.session == it) {
                                index = i
                                break
                            }
                        }
                    }
                    // The second and third arguments are false, matching the click handler's
                    // select call.
                    selectExtension.select(index, false, false)
                }
            }

        }
    }

    /**
     * Handles the load errors from the view model: LOAD_FAILED shows the placeholder with a reload
     * button, while the other two only reset the paging flags.
     */
    private fun showLoadError(error: ActivityLogViewModel.ActivityLogLoadError) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        when (error) {
            ActivityLogViewModel.ActivityLogLoadError.LOAD_FAILED -> {
                requireView().findViewById<Group>(R.id.groupPlaceholder).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvLoadFailedTitle).text = getString(R.string.activity_log_load_failed_title)
                requireView().findViewById<TextView>(R.id.tvLoadFailedMessage).text = getString(R.string.activity_log_load_failed_message)
                requireView().findViewById<Button>(R.id.buttonReload).visibility = View.VISIBLE
            }
            ActivityLogViewModel.ActivityLogLoadError.ALREADY_LOADING -> {
                // Releases the guard so a later scroll can request the page again.
                isLoading = false
            }
            ActivityLogViewModel.ActivityLogLoadError.CANNOT_LOAD_MORE -> {
                // For multiple failed reasons, we don't load anymore
                isLoading = false
                // Clearing hasMore stops the scroll listener from requesting further pages.
                hasMore = false
            }
            else -> {
            }
        }
    }

    // #endregion
}
