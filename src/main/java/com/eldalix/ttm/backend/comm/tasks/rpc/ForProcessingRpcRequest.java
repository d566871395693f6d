/*
 * Holds the bookkeeping for one outstanding RPC call: its matching key, callback, send time and
 * timeout in seconds, which the RPC processor's pending table checks for expiry.
 */
package com.eldalix.ttm.backend.comm.tasks.rpc;

import com.eldalix.ttm.backend.comm.messages.AbstractRpcRequest;

import java.util.UUID;

public class ForProcessingRpcRequest {
    /**
     * This random value survives only with the no-argument constructor; the request constructor
     * replaces it with the request's own uuid so that responses can be matched.
     */
    public String uuid = UUID.randomUUID().toString();
    public IRpcRequestCallback callback;
    public AbstractRpcRequest rpcRequest;

    /**
     * Milliseconds since the epoch at construction, which starts the timeout window.
     */
    public long sentTime = System.currentTimeMillis();

    public boolean callbackOnMainThread = true;

    public double timeout;

    public ForProcessingRpcRequest(AbstractRpcRequest rpcRequest) {
        this.uuid = rpcRequest.getUuid();
        // Seconds: the request's special timeout when it has one, otherwise 5.0.
        this.timeout = rpcRequest.hasSpecialTimeout() ? rpcRequest.getSpecialTimeout() : 5.0;
        this.rpcRequest = rpcRequest;
    }

    public ForProcessingRpcRequest() {
    }

    @Override
    public String toString() {
        return "ForProcessingRpcRequest{" +
                "uuid='" + uuid + '\'' +
                ", rpcRequest=" + rpcRequest +
                ", sentTime=" + sentTime +
                ", timeout=" + timeout +
                '}';
    }
}
