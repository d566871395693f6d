/*
 * Receives the outcome of an RPC call: either a typed response or a failure such as a timeout.
 */
package com.eldalix.ttm.backend.comm.tasks.rpc;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;

public interface IRpcRequestCallback<T extends AbstractRpcResponse> {
    void onResponse(T response);
    void onFailure(RpcExeption exception);
}
