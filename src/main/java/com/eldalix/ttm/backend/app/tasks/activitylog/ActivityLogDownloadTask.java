/*
 * Downloads an activity log file that first needs a signed URL. The overridden startDownload
 * parses the file name and asks either an RPC provider or the cloud for the URL. The callback
 * classes then set url and run the base class download through the static accessors. The download
 * itself therefore starts asynchronously, only after signing has finished.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.google.j2objc.annotations.Weak;
import com.eldalix.ttm.backend.comm.CommunicationProvider;
import com.eldalix.ttm.backend.comm.messages.RpcRequests;
import com.eldalix.ttm.backend.core.network.http.DownloadTask;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.io.File;
import java.net.URL;

import javax.annotation.Nonnull;

public class ActivityLogDownloadTask extends DownloadTask {

    /**
     * Must split into exactly four underscore-separated parts, or startDownload reports a signing
     * failure without sending any request.
     */
    public final String fileName;

    /**
     * Under j2objc this reference is weak and does not keep the provider alive, so the code that
     * creates the task must hold it. A null value selects the cloud signing path.
     */
    @Weak
    public CommunicationProvider communicationProvider;

    public ActivityLogDownloadTask(String fileName, File file, @Nonnull UpdateListener updateListener, CommunicationProvider communicationProvider) {
        super(file, updateListener);
        this.fileName = fileName;
        this.communicationProvider = communicationProvider;
    }

    // Static accessors for the signed URL callbacks, which cannot reach the protected members themselves
    public static void startDownload(ActivityLogDownloadTask task) {
        // Runs the base class download, not this class's override, which would request a new
        // signed URL and loop forever.
        task.superStartDownload();
    }

    public static UpdateListener getUpdateListener(ActivityLogDownloadTask task) {
        return task.updateListener;
    }

    public static void startDownloadAfterRpc(ActivityLogDownloadTask task) {
        task.superStartDownload();
    }

    public static UpdateListener getUpdateListenerAfterRpc(ActivityLogDownloadTask task) {
        return task.updateListener;
    }

    public static UpdateListener getUpdateListenerAfterRpcError(ActivityLogDownloadTask task) {
        return task.updateListener;
    }

    public static void setSignedUrl(ActivityLogDownloadTask task, URL url) {
        task.url = url;
    }

    public static void setSignedUrlFromRpc(ActivityLogDownloadTask task, URL url) {
        task.url = url;
    }

    /** Signs the file name first: over RPC when a station provides the connection, else through the cloud; the callbacks start the base download. */
    @Override
    public void startDownload() {
        try {
            // Parsing happens before either signing path, so a malformed name never reaches the
            // network.
            ActivityLogFile file = new ActivityLogFile(fileName);
            if (communicationProvider == null) {
                ActivityLogCloudCode.getSignedUrl(file, new ActivityLogDownloadTask$1(this));
            } else {
                RpcRequests.GetSignedUrlRpcRequest request = new RpcRequests.GetSignedUrlRpcRequest(file);
                request.setCallback(new ActivityLogDownloadTask$2(this));
                communicationProvider.sendRpc(request);
            }
        } catch (ActivityLogFile.ActivityLogFileParseExeption e) {
            updateListener.onError(new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED));
        }
    }

    /**
     * Lets the static accessors reach DownloadTask.startDownload, because super calls are only
     * possible from inside an instance method of this class.
     */
    private void superStartDownload() {
        super.startDownload();
    }
}
