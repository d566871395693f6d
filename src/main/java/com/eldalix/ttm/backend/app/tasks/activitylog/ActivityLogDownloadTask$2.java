/*
 * Handles the RPC-signed URL for a download task. When the response carries a URL, it stores it
 * and starts the base download; a null URL or an RPC failure both reach the listener as the same
 * URLSIGNING_SERVICE_FAILED error.
 */
package com.eldalix.ttm.backend.app.tasks.activitylog;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.network.http.DownloadTaskException;

import java.net.URL;

public class ActivityLogDownloadTask$2 implements IRpcRequestCallback {
    public final ActivityLogDownloadTask task;

    public ActivityLogDownloadTask$2(ActivityLogDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        // Assumes the response to a GetSignedUrl request is always a GetSignedUrlRpcResponse; any
        // other type would throw ClassCastException here.
        URL url = ((RpcResponses.GetSignedUrlRpcResponse)response).getSignedUrl();
        if(url != null) {
            ActivityLogDownloadTask.setSignedUrlFromRpc(task, url);
            ActivityLogDownloadTask.startDownloadAfterRpc(task);
        } else {
            ActivityLogDownloadTask.getUpdateListenerAfterRpc(task).onError(new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED));
        }

    }

    @Override
    public void onFailure(RpcExeption error) {
        ActivityLogDownloadTask.getUpdateListenerAfterRpcError(task).onError(new DownloadTaskException(DownloadTaskException.Errors.URLSIGNING_SERVICE_FAILED));
    }
}
