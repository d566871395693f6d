/*
 * Completes an RPC whose reply carries no data. A response becomes onError(null) and a failure
 * becomes onError with the exception. Both are skipped when no callback was given, so callers that
 * don't care can pass null.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

/**
 * RPC callback forwarding the result to an optional error callback
 */
public class ErrorForwardingCallback implements IRpcRequestCallback {

	public final ErrorCallback callback;

	/**
	 * The callback may be null; both handlers check it before each use.
	 */
	public ErrorForwardingCallback(ParentStationVideo video, ErrorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onResponse(AbstractRpcResponse response) {
		// The cast only checks that the reply is an EmptyRpcResponse; any other type throws
		// ClassCastException before the callback runs.
		RpcResponses.EmptyRpcResponse castedResponse = (RpcResponses.EmptyRpcResponse) response;
		if (callback != null) {
			this.callback.onError(null);
		}
	}

	@Override
	public void onFailure(RpcExeption exeption) {
		if (callback != null) {
			callback.onError(exeption);
		}

	}

}
