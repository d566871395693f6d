/*
 * Holds the activity-log screen's state as LiveData for the UI: the loaded session list, the
 * selected session and the latest load error. In init it registers a listener with
 * ActivityLogListFunctionality, which turns reload, page-append and failure events into new
 * LiveData values. Loads start through loadActivityLogs or loadMore. Deletion goes to the cloud,
 * and the result is passed to DeleteSelectedSessionCallback, which updates the same LiveData.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogFinishedSessionModel
import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogListFunctionality
import com.eldalix.ttm.backend.app.tasks.activitylog.history.`ActivityLogListFunctionality$1`
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogCloudCode
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback

class ActivityLogViewModel : ViewModel() {
    val selectedSession = MutableLiveData<ActivityLogFinishedSessionModel?>()
    val loadedData = MutableLiveData<LoadedActivityLogData>()
    val loadError = MutableLiveData<ActivityLogLoadError>()

    val listFunctionality = ActivityLogListFunctionality()

    init {
        val listener = object: ActivityLogListFunctionality.ActivityLogListListener {
            // The first item is selected before loadedData is posted. An empty list leaves the
            // previous selection unchanged.
            override fun onReloaded(items: ArrayList<ActivityLogFinishedSessionModel>) {
                if (items.size > 0)
                    this@ActivityLogViewModel.selectSession(items.first())

                loadError.value = ActivityLogLoadError.NO_ERROR
                loadedData.value = LoadedActivityLogData(
                    items, listFunctionality.hasMore(), true
                )
            }

            override fun onMoreLoaded(currentPosition: Int, newItems: ArrayList<ActivityLogFinishedSessionModel>) {
                // A page that arrives before any reload is dropped. Otherwise a fresh list copies
                // the old items and then appends the new ones, so 15 existing plus 15 new gives
                // 30, marked as not an initial load.
                val currentData = loadedData.value ?: return

                val combinedItems = ArrayList<ActivityLogFinishedSessionModel>()
                combinedItems.addAll(currentData.items)
                combinedItems.addAll(newItems)

                loadError.value = ActivityLogLoadError.NO_ERROR
                loadedData.value = LoadedActivityLogData(
                    combinedItems, listFunctionality.hasMore(), false
                )
            }

            override fun onLoadFailed(currentPosition: Int, exception: Exception) {
                exception.message
                // Offset 0 means the first page failed, so this gives LOAD_FAILED. Any later
                // offset gives LOAD_MORE_FAILED.
                loadError.value = if (currentPosition == 0)
                    ActivityLogLoadError.LOAD_FAILED
                else
                    ActivityLogLoadError.LOAD_MORE_FAILED
            }
        }

        // While the safe listener is dispatching, the new listener is stored as pending
        if (listFunctionality.listener.notifying) {
            listFunctionality.listener.pendingListener = listener
        } else {
            listFunctionality.listener.listener = listener
        }
    }

    override fun onCleared() {
        // Releases the listener when the ViewModel is cleared.
        listFunctionality.listener.release()
    }

    fun selectSession(session: ActivityLogFinishedSessionModel) {
        selectedSession.value = session
    }

    /**
     * Reads the entry count, then the first page (ActivityLogListFunctionality$1 loads 15 from 0).
     */
    fun loadActivityLogs(count: Int) {
        ActivityLogCloudCode.getActivityLogEntriesCount(`ActivityLogListFunctionality$1`(listFunctionality))
    }

    fun loadMore(count: Int) {
        // The in-progress check comes first, so an ongoing load reports ALREADY_LOADING even when
        // no more pages exist. Otherwise the next page starts at loadedUpTo and asks for count
        // items.
        when {
            listFunctionality.loading -> loadError.value = ActivityLogLoadError.ALREADY_LOADING
            !listFunctionality.hasMore() -> loadError.value = ActivityLogLoadError.CANNOT_LOAD_MORE
            else -> listFunctionality.loadSessions(listFunctionality.loadedUpTo, count)
        }
    }

    fun deleteSelectedSession() {
        // Requires a selected session, because !! throws when selectedSession is null.
        val session = selectedSession.value!!
        // The cloud result goes through listFunctionality.onDeleteFinished, together with a
        // callback that captures this session.
        ActivityLogCloudCode.deleteActivityLog(session.sessionId, ErrorCallback { e ->
            listFunctionality.onDeleteFinished(DeleteSelectedSessionCallback(session, this), e)
        })
    }

    enum class ActivityLogLoadError {
        LOAD_FAILED,
        LOAD_MORE_FAILED,
        CANNOT_LOAD_MORE,
        ALREADY_LOADING,
        NO_ERROR
    }

    /**
     * isInitialLoad is true after a reload or a deletion and false after an appended page.
     */
    data class LoadedActivityLogData(
        val items: List<ActivityLogFinishedSessionModel>,
        val canLoadMore: Boolean,
        val isInitialLoad: Boolean
    )

    companion object
}
