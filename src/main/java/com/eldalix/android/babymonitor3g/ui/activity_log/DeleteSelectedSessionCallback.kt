/*
 * Applies the result of deleting the selected session. On failure it reselects the same session.
 * On success it moves the selection to a neighbour and republishes the list without the deleted
 * session.
 */
package com.eldalix.android.babymonitor3g.ui.activity_log

import com.eldalix.ttm.backend.app.tasks.activitylog.history.ActivityLogFinishedSessionModel
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback

class DeleteSelectedSessionCallback(val session: ActivityLogFinishedSessionModel, val viewModel: ActivityLogViewModel) : ErrorCallback {
    override fun onError(e: Exception?) {
        if (e != null) {
            e.printStackTrace()
            // Nothing was deleted: the same selection again closes the "Deleting" dialog.
            viewModel.selectSession(session)
            return
        }

        val currentData = viewModel.loadedData.value!!
        // The cast list is the one already held in loadedData, so the removal below changes it in
        // place.
        val currentItems = currentData.items as ArrayList

        val sesIdx = currentItems.indexOf(session)

        // With items [A, B, C], deleting C selects B and deleting A selects B. Deleting the only
        // item selects null, because getOrNull(-1) returns null.
        if (this.session == currentItems.last()) {
            viewModel.selectedSession.value = currentItems.getOrNull(sesIdx - 1)
        } else {
            viewModel.selectSession(currentItems[sesIdx + 1])
        }

        currentItems.remove(session)

        // The list is posted as an initial load with the current hasMore value.
        viewModel.loadedData.value = ActivityLogViewModel.LoadedActivityLogData(
            currentItems,
            viewModel.listFunctionality.hasMore(),
            true
        )
    }
}
