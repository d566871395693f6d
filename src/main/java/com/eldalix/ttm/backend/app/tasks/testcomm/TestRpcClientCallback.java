/*
 * Handles the outcome of a number-adder RPC call. Failures are logged through TestRpcClient's
 * logger. Responses are cast to the number-adder response type.
 */
package com.eldalix.ttm.backend.app.tasks.testcomm;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;

public class TestRpcClientCallback implements IRpcRequestCallback {
    @Override
    public void onFailure(RpcExeption e) {
        TestRpcClient.logger.finest("An problem happens..." + e);
    }

    @Override
    public void onResponse(AbstractRpcResponse response) {
        // A response of any other type fails here with ClassCastException.
        RpcResponses.NumberAdderRpcResponse numberAdderRpcResponse = (RpcResponses.NumberAdderRpcResponse) response;
        numberAdderRpcResponse.getResult();
        throw null;
    }
}
