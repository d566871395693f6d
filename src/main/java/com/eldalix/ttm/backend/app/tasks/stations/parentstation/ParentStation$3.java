/*
 * Handles the reply to a start-monitoring RPC sent to one baby station. The constructor captures
 * the owning ParentStation, the request start time, the caller's callback and the target station.
 * On success, onResponse creates a ParentToBabySession, marks it online on the station and raises
 * XMPP presence to RECEIVER_CONNECTED if needed, then hands the session to the callback. Known
 * failure codes become StartMonitoringError values, and any RPC failure is reported as TIMEOUT.
 */
package com.eldalix.ttm.backend.app.tasks.stations.parentstation;

import com.eldalix.ttm.backend.app.tasks.applifestyle.XmppClient;
import com.eldalix.ttm.backend.app.tasks.xmpp.Presence;
import com.eldalix.ttm.backend.app.tasks.xmpp.PresenceStatus;
import com.eldalix.ttm.backend.comm.messages.AbstractRpcResponse;
import com.eldalix.ttm.backend.comm.messages.RpcResponses;
import com.eldalix.ttm.backend.comm.tasks.rpc.IRpcRequestCallback;
import com.eldalix.ttm.backend.comm.tasks.rpc.RpcExeption;

import pb.PbComm;

public class ParentStation$3 implements IRpcRequestCallback<RpcResponses.StartMonitoringRpcResponse> {
    public final BabyStationToConnect val$babyStation;
    public final StartMonitoringCallback val$callback;
    public final ParentStation this$0;
    public final long val$startTime;

    public ParentStation$3(ParentStation parentStation, long j, StartMonitoringCallback startMonitoringCallback, BabyStationToConnect babyStationToConnect) {
        this.this$0 = parentStation;
        this.val$startTime = j;
        this.val$callback = startMonitoringCallback;
        this.val$babyStation = babyStationToConnect;
    }

    @Override
    public void onResponse(RpcResponses.StartMonitoringRpcResponse rpcResponse) {
        RpcResponses.StartMonitoringRpcResponse response = (RpcResponses.StartMonitoringRpcResponse) rpcResponse;
        // Latency is the wall-clock time since val$startTime, so it spans the whole round trip;
        // for example, a start of 1000 and a reply at 1250 records 250.
        response.setLatency(System.currentTimeMillis() - this.val$startTime);
        PbComm.StartRPCResultCode resultCode = response.getPb().getResultCode();
        if (resultCode == PbComm.StartRPCResultCode.SRPC_OK) {
            ParentToBabySession session = new ParentToBabySession(this.this$0, response.getFrom(), response);
            // The session is added through the base addSession and set ONLINE before the caller is
            // told about it.
            this.this$0.markOnline(session);
            XmppClient client = this.this$0.xmppClient;
            // Presence is set only when it differs, so repeated successes send no extra update.
            if (client.getPresence().status != PresenceStatus.RECEIVER_CONNECTED) {
                client.setPresence(new Presence(PresenceStatus.RECEIVER_CONNECTED, null));
            }
            this.val$callback.onMonitoringStarted(session);
            return;
        }
        // failure codes are told apart by their position in the result code enum
        switch (resultCode.ordinal()) {
            case 1:
                this.val$callback.onMonitoringStartFailed(this.val$babyStation, StartMonitoringCallback.StartMonitoringError.NO_AUDIO_AVAILABLE, null);
                return;
            case 2:
                this.val$callback.onMonitoringStartFailed(this.val$babyStation, StartMonitoringCallback.StartMonitoringError.NO_FREE_TIME, null);
                return;
            case 3:
                this.val$callback.onMonitoringStartFailed(this.val$babyStation, StartMonitoringCallback.StartMonitoringError.REMOTE_ERROR, response.getRemoteError());
                return;
            // Any other non-OK code ends here without calling the callback.
            default:
                return;
        }
    }

    @Override
    public void onFailure(RpcExeption rpcExeption) {
        // Every RpcExeption, whatever its cause, is reported as TIMEOUT with no remote error
        // attached.
        this.val$callback.onMonitoringStartFailed(this.val$babyStation, StartMonitoringCallback.StartMonitoringError.TIMEOUT, null);
    }
}
