/*
 * Reports the outcome of the offline-mode RPC through the logger of ParentToBabySessionOfflineMode
 * and the given error callback. A failure is logged as severe and its exception is forwarded. A
 * success logs, at fine level, the confirmation and the connected parent stations, then forwards
 * null. Unlike the forwarding callbacks, neither path null-checks the callback, so one must always
 * be supplied.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.PersistentAppState;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

/**
 * RPC callback handling
 */
public class OfflineModeCallback implements IRpcRequestCallback {

	public final ErrorCallback callback;

	public OfflineModeCallback(ParentToBabySessionOfflineMode parentToBabySessionOfflineMode, ErrorCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onFailure(RpcExeption exeption) {
		ParentToBabySessionOfflineMode.logger.severe("Cannot enable offline mode");
		callback.onError(exeption);
	}

	@Override
	public void onResponse(AbstractRpcResponse response) {
		RpcResponses.EmptyRpcResponse castedResponse = (RpcResponses.EmptyRpcResponse) response;
		ParentToBabySessionOfflineMode.logger.fine("Offline mode enabled on BS");
		// The station list is read from the PersistentAppState singleton when the reply arrives,
		// so it shows the stations connected at that moment.
		ParentToBabySessionOfflineMode.logger.fine(new StringBuilder("Stations data ")
				.append(PersistentAppState.getInstance().getConnectedParentStations())
				.toString());
		callback.onError(null);
	}

}
