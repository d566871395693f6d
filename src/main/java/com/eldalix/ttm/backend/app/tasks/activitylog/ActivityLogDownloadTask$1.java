/*
 * Handles the cloud-signed URL for a download task: on success it stores the URL on the task and
 * starts the base download, and any error becomes a URLSIGNING_SERVICE_FAILED download error.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.net.URL;

public class ActivityLogDownloadTask$1 implements ActivityLogCloudCode.GetSignedUrlCallback {
    public final ActivityLogDownloadTask task;

    public ActivityLogDownloadTask$1(ActivityLogDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onSuccess(URL url) {
        ActivityLogDownloadTask.setSignedUrl(task, url);
        ActivityLogDownloadTask.startDownload(task);
    }

    @Override
    public void onError(Exception error) {
        // The original exception is dropped; the listener only learns that signing failed.
        ActivityLogDownloadTask.getUpdateListener(task).onError(new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED));
    }
}
