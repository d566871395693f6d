/*
 * Handles the reply to a change-camera RPC. A response is cast to ChangeCameraRpcResponse, and its
 * flashlight state is fed into the video's flashlight, which republishes it. The caller is then
 * told of success by onError(null); a failure passes the RPC exception to the same callback.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;
import com.eldalix.ttm.backend.core.callbacks.ErrorCallback;

/**
 * RPC callback handling for changing cameras
 */
public class ChangeCameraCallback implements IRpcRequestCallback {

	public final ErrorCallback callback;
	public final ParentStationVideo video;

	public ChangeCameraCallback(ParentStationVideo video, ErrorCallback callback) {
		this.video = video;
		this.callback = callback;
	}

	@Override
	public void onResponse(AbstractRpcResponse response) {
		// The cast throws ClassCastException if the reply is of another type, before the
		// flashlight or the callback is touched.
		RpcResponses.ChangeCameraRpcResponse castedResponse = (RpcResponses.ChangeCameraRpcResponse) response;
		video.flashlight.handleVideoFlashlightState(castedResponse.getFlashlightState());
		// The callback is not null-checked here, so it must be supplied; null means success.
		this.callback.onError(null);
	}

	@Override
	public void onFailure(RpcExeption exeption) {
		callback.onError(exeption);
	}

}
