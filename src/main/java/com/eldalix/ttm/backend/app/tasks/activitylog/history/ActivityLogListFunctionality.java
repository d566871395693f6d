/*
 * Pages activity log sessions from the cloud and reports them to a listener. totalCount must be
 * set before loadSessions is called. Only one load may run at a time, and both callbacks clear the
 * loading flag. A page starting at zero replaces what was loaded, while later pages add to
 * loadedCount, which hasMore compares with totalCount.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog.history;

import com.google.common.base.Preconditions;
import com.google.j2objc.annotations.ObjectiveCName;
import com.eldalix.ttm.backend.app.audio.AudioManager;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogCloudCode;
import com.eldalix.ttm.backend.app.tasks.activitylog.ActivityLogPlayer;
import com.eldalix.ttm.backend.app.tasks.activitylog.detail.AwakeActivityLogEventModel;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;
import com.eldalix.ttm.backend.core.interfaces.ManualRelease;
import com.eldalix.ttm.backend.core.logging.TMLog;
import com.eldalix.ttm.backend.core.utils.listeners.WeakMainThreadListener;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.Nonnull;

/**
 * Used for getting data about sessions (dates, length, ...).
 */
public class ActivityLogListFunctionality implements ManualRelease {

    /**
     * The count of the entries from the beginning that are loaded.
     */
    public int loadedUpTo = 0;

    /**
     * Internal count of all entries that were loaded.
     */
    public int loadedCount = 0;
    /**
     * Total count of the entries.
     */
    public int totalCount = 0;

    /**
     * True while a request is in flight; set by loadSessions and cleared by both the success and
     * error callbacks.
     */
    public boolean loading = false;

    public WeakMainThreadListener<ActivityLogListListener> listener = new WeakMainThreadListener<> ();

    public final static Logger logger = TMLog.getLogger(ActivityLogListFunctionality.class, Level.INFO);

    static {
        // Runs once, when this class is initialized.
        AudioManager.getInstance(); // make sure the audio manager has been started
    }

    /**
     * load further data, increase loadedUpTo accordingly
     */
    public final void loadSessions(final int from, final int count) {
        // Throws IllegalStateException if the previous load has not yet reported back.
        Preconditions.checkState(!loading);

        synchronized (this) {
            loading = true;
        }

        // Asks only for what remains: with totalCount 20, from 15 and count 15, it requests 5
        // entries.
        ActivityLogCloudCode.loadActivityLogEntries(from, Math.min(count, totalCount - from), new ActivityLogCloudCode.LoadActivityLogCallback() {


            @Override
            public void onSuccess(ArrayList<ActivityLogFinishedSessionModel> result) {
                logger.fine("AL load finished...");

                synchronized (ActivityLogListFunctionality.this) {
                    loading = false;
                    // Uses the requested count rather than the reduced one, so the example above
                    // sets 30.
                    loadedUpTo = from+count;
                }

                // A page from zero counts as a full reload, so the count restarts at this result
                // instead of adding to it.
                if (from == 0) {
                    loadedCount = result.size();
                    listener.invoke(l -> l.onReloaded(result), false);
                }
                else {
                    loadedCount = loadedCount + result.size();

                    listener.invoke(l -> l.onMoreLoaded(from, result), false);
                }
            }

            @Override
            public void onError(Exception error) {
                logger.fine("AL load error...");

                synchronized (ActivityLogListFunctionality.this) {
                    loading = false;
                }

                listener.invoke(l -> l.onLoadFailed(from, error), false);
            }
        });
    }

    public boolean hasMore() {

        // With 15 of 20 loaded this returns true; once a delete drops totalCount to 15 it returns
        // false.
        return loadedCount < totalCount;
    }

    /** History entries come from the cloud, so the player fetches no station over RPC. */
    public ActivityLogPlayer createPlayer(AwakeActivityLogEventModel event) {
        return new ActivityLogPlayer(event, null);
    }

    public void onDeleteFinished(ErrorCallback callback, Exception error) {

        if (error != null) {
            callback.onError(error);
        }
        else {
            // Keeps hasMore and later request sizes in step with the removed entry.
            totalCount--;

            // A null error tells the callback the delete succeeded.
            callback.onError(null);
        }
    }

    public interface ActivityLogListListener {

        /**
         * The ObjectiveCName annotations set the names j2objc gives these callbacks in
         * Objective-C.
         */
        @ObjectiveCName("activityLogDidReload:")
        void onReloaded(@Nonnull ArrayList<ActivityLogFinishedSessionModel> sessions);

        @ObjectiveCName("activityLogDidLoadMore:list:")
        void onMoreLoaded(int at, @Nonnull ArrayList<ActivityLogFinishedSessionModel> sessions);

        @ObjectiveCName("activityLogDidFail:error:")
        void onLoadFailed(int at, @Nonnull Exception error);
    }
}
