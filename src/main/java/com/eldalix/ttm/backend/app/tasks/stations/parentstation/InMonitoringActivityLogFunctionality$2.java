/*
 * RPC callback for an empty response. It takes the functionality as a constructor argument but
 * keeps no reference to it, and it does nothing on response or failure.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;

public class InMonitoringActivityLogFunctionality$2 implements IRpcRequestCallback<RpcResponses.EmptyRpcResponse> {

    public InMonitoringActivityLogFunctionality$2(InMonitoringActivityLogFunctionality functionality) {
    }

    @Override
    public void onResponse(RpcResponses.EmptyRpcResponse response) {
        RpcResponses.EmptyRpcResponse castedResponse = (RpcResponses.EmptyRpcResponse) response;
    }

    @Override
    public void onFailure(RpcExeption exception) {
    }
}
