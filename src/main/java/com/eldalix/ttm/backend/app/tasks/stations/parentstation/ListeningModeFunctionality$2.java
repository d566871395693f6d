/*
 * Handles the reply to a request whose success turns listening off. On success it sets the
 * functionality's listeningEnabled to false, then reports success to the optional callback with a
 * null error. On failure it passes the RPC exception on and leaves the flag unchanged.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

public class ListeningModeFunctionality$2 implements IRpcRequestCallback<RpcResponses.EmptyRpcResponse> {

    public final ErrorCallback callback;
    public final ListeningModeFunctionality functionality;


    public ListeningModeFunctionality$2(ListeningModeFunctionality functionality, ErrorCallback errorCallback) {
        this.functionality = functionality;
        this.callback = errorCallback;
    }

    @Override
    public void onResponse(RpcResponses.EmptyRpcResponse response) {
        RpcResponses.EmptyRpcResponse castedResponse = (RpcResponses.EmptyRpcResponse) response;
        // The flag is cleared before the callback runs, so the callback already sees listening
        // disabled.
        functionality.listeningEnabled = false;
        if (this.callback != null) {
            this.callback.onError(null);
        }
    }

    @Override
    public void onFailure(RpcExeption exception) {
        if (this.callback != null) {
            this.callback.onError(exception);
        }
    }
}
