/*
 * Callback for the entries count. On success it stores the total on the list functionality and
 * loads the first page. On failure it reports a load error at position 0.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog.history;

import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogCloudCode;

public class ActivityLogListFunctionality$1 implements ActivityLogCloudCode.ActivityLogEntriesCountCallback {

    public final ActivityLogListFunctionality functionality;

    public ActivityLogListFunctionality$1(ActivityLogListFunctionality activityLogListFunctionality) {
        functionality = activityLogListFunctionality;
    }

    @Override
    public void onSuccess(int count) {
        functionality.totalCount = count;

        // Asks for 15 sessions; loadSessions lowers that to the total just stored if fewer exist.
        functionality.loadSessions(0, 15);
    }

    @Override
    public void onError(Exception error) {
        functionality.listener.invoke(l -> l.onLoadFailed(0, error), false);
    }
}
